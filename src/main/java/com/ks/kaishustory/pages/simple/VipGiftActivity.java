/*
 * Lets the user buy a product as a gift: it fetches gift details for the product passed in the
 * intent, shows name, item count, price and a default or saved message, and lets the user pick a
 * quantity from 1 to 999 and edit the message in another screen. Paying checks login and a
 * non-empty message, logs an analytics event and hands product, quantity and message to the
 * PayUiUtils payment sheet. The activity is registered on the bus from initView to onDestroy and
 * closes itself when a PayOkEvent arrives.
 */
package com.ks.kaishustory.pages.simple;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.activity.KSAbstractActivity;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.bean.GiftInfoBean;
import com.ks.kaishustory.event.PayOkEvent;
import com.ks.kaishustory.pages.login.activity.LoginByPhoneActivity;
import com.ks.kaishustory.pages.mylipin.GiftMsgEditActivity;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.PayUiUtils;
import com.ks.kaishustory.utils.ToastUtil;

import org.greenrobot.eventbus.Subscribe;

public class VipGiftActivity extends KSAbstractActivity implements View.OnClickListener {

    private CommonProductsBean mProductData;

    private TextView mStoryNameTv;

    private TextView mStoryCountTv;

    private TextView mPriceTv;

    private TextView mPlusBtn;

    private TextView mLessBtn;

    private EditText mBuyCountEdittext;

    /**
     * Quantity to buy, starting at 1 and kept between 1 and 999 by the text watcher and the plus
     * and minus buttons.
     */
    private int mBuyCount = 1;

    private TextView mPayBtn;

    private TextView mDestTv;

    private View mModifyLayout;

    /**
     * Request code that matches the message editor's result in onActivityResult.
     */
    private final int CODE_REQUEST_EDIT = 33;

    public static void startActivityWithData(Context context, CommonProductsBean item) {
        Intent int_gift = new Intent(context, VipGiftActivity.class);
        int_gift.putExtra("key_detail_data", item);

        context.startActivity(int_gift);
    }

    @Override
    protected void setContentViewBefore() {
        // A missing extra leaves the product null, which initView handles by finishing.
        mProductData = getIntent().getParcelableExtra("key_detail_data");
        super.setContentViewBefore();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBuyCount = 1;
        BusProvider.getInstance().unregister(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_store_buy_info;
    }

    @Override
    protected String getTitleName() {
        return "赠送礼物";
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Without a product there is nothing to show or buy, so the screen closes before
        // registering on the bus or touching views.
        if (mProductData == null) {
            finish();
            return;
        }
        JSONObject object = new JSONObject();
        object.put("product_name", mProductData.getProductname());
        AnalysisBehaviorPointRecoder.send_gift_pre_buy_show(object.toString());
        // Paired with the unregister in onDestroy; PayOkEvent reaches onEventpayOk only while
        // registered.
        BusProvider.getInstance().register(this);

        View keyView = findViewById(R.id.keyView);
        keyView.setOnClickListener(this);
        mStoryNameTv = findViewById(R.id.story_name_tv);
        mStoryCountTv = findViewById(R.id.story_count_tv);
        mPriceTv = findViewById(R.id.story_price_tv);
        mLessBtn = findViewById(R.id.remove_tv);
        mBuyCountEdittext = findViewById(R.id.num_edittext);
        mBuyCountEdittext.setSelection(mBuyCountEdittext.getText().toString().length());
        // At most three characters keeps any typed number at or below 999.
        mBuyCountEdittext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        mBuyCountEdittext.clearFocus();
        mBuyCountEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field leaves mBuyCount at its previous value, and non-integer text
                // becomes 999. Out-of-range values are clamped and written back; that setText
                // re-enters this watcher, which then finds the value in range and stops. Example:
                // typing 0 sets 1, and the second pass on "1" only disables the minus button.
                String content = mBuyCountEdittext.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    try {
                        mBuyCount = Integer.parseInt(content);
                    } catch (Exception e) {
                        mBuyCount = 999;
                        mBuyCountEdittext.setText("999");
                    }
                }
                if (mBuyCount < 1) {
                    mBuyCount = 1;
                    mBuyCountEdittext.setText("1");
                } else if (mBuyCount > 999) {
                    mBuyCount = 999;
                    mBuyCountEdittext.setText("999");
                }
                // Minus is greyed and made unclickable at the lower bound of 1.
                if (mBuyCount == 1) {
                    mLessBtn.setClickable(false);
                    mLessBtn.setTextColor(Color.parseColor("#999999"));
                } else {
                    mLessBtn.setClickable(true);
                    mLessBtn.setTextColor(Color.parseColor("#333333"));
                }
            }
        });
        mPlusBtn = findViewById(R.id.add_tv);
        // Starts unclickable because the count starts at 1.
        mLessBtn.setClickable(false);
        mLessBtn.setOnClickListener(this);
        mPlusBtn.setOnClickListener(this);
        mDestTv = findViewById(R.id.dest_name_tv);
        mModifyLayout = findViewById(R.id.dest_layout);
        mModifyLayout.setOnClickListener(this);
        mPayBtn = findViewById(R.id.gift_buy_btn);
        mPayBtn.setOnClickListener(this);
        getGiftData(mProductData.getProductid());
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.keyView:
                CommonUtils.hideKeyboard(VipGiftActivity.this);
                break;
            case R.id.gift_buy_btn:
                giftPay();
                break;
            case R.id.remove_tv:
                // Minus clamps at 1 and greys itself there, while any value below 999 re-enables
                // plus; writing the value to the field also runs the text watcher.
                mBuyCount--;
                if (mBuyCount < 1)
                    mBuyCount = 1;
                if (mBuyCount == 1) {
                    mLessBtn.setClickable(false);
                    mLessBtn.setTextColor(Color.parseColor("#999999"));
                }
                if (mBuyCount < 999) {
                    mPlusBtn.setClickable(true);
                    mPlusBtn.setTextColor(Color.parseColor("#333333"));
                }
                mBuyCountEdittext.setText(mBuyCount + "");
                break;
            case R.id.add_tv:
                // Plus clamps at 999 and greys itself there, while any value above 1 re-enables
                // minus. Example: at 998 one tap gives 999 and disables plus.
                mBuyCount++;
                if (mBuyCount > 999)
                    mBuyCount = 999;
                if (mBuyCount == 999) {
                    mPlusBtn.setClickable(false);
                    mPlusBtn.setTextColor(Color.parseColor("#999999"));
                }
                if (mBuyCount > 1) {
                    mLessBtn.setClickable(true);
                    mLessBtn.setTextColor(Color.parseColor("#333333"));
                }
                mBuyCountEdittext.setText(mBuyCount + "");
                break;
            case R.id.dest_layout:
                Intent int_edit = new Intent(getContext(), GiftMsgEditActivity.class);
                // The current message is handed to the editor, and its reply comes back in
                // onActivityResult under CODE_REQUEST_EDIT.
                int_edit.putExtra("key_msg", mDestTv.getText().toString());
                startActivityForResult(int_edit, CODE_REQUEST_EDIT);
                break;
        }
    }

    @Override
    protected String getUmPageName() {
        return "赠送礼物";
    }
    private void getGiftData(int productId) {
        // The loading dialog shown here is dismissed in onFinally; a failed request shows its
        // error message and closes the screen.
        showLoadingDialog();
        HttpRequestHelper.getGiftInfo(productId, new NetworkSimpleListener<GiftInfoBean>(this) {
            @Override
            protected void onSucess(GiftInfoBean result) {
                updateUI(result);
            }

            @Override
            protected void onFail(int errCode, String errMsg) {
                ToastUtil.showMessage(errMsg);
                finish();
            }

            @Override
            protected void onFinally(boolean isSuccess) {
                dismissLoadingDialog();
            }
        });
    }

    private void updateUI(GiftInfoBean baseInfo) {
        mStoryNameTv.setText(baseInfo.result.getProductname());
        // Content types 4 and 7 get the course wording for the count, all others the story
        // wording.
        if (baseInfo.result.getContenttype() == 4 || baseInfo.result.getContenttype() == 7) {
            mStoryCountTv.setText("共" + baseInfo.result.getStorycount() + "个" + "课程");
        } else
            mStoryCountTv.setText("共" + baseInfo.result.getStorycount() + "个" + "故事");
        // The price is formatted by CommonUtils.getEffectiveNum before the currency suffix is
        // appended.
        mPriceTv.setText(CommonUtils.getEffectiveNum(baseInfo.result.getRealityprice()) + "元");
        // Without a server message a default gift message is filled in, so the field is normally
        // non-empty by the time the user pays.
        if (TextUtils.isEmpty(baseInfo.result.getMessage())) {
            mDestTv.setText("我买了，送给你");
        } else
            mDestTv.setText(baseInfo.result.getMessage());

    }

    /**
     * 支付
     */
    private void giftPay() {
        // When not logged in, phone login opens and payment stops; the user has to tap pay again
        // afterwards.
        if (!KaishuApplication.isLogined()) {
            LoginByPhoneActivity.startActivity(getContext(), 0);
            return;
        }
        String giftDesc = mDestTv.getText().toString();
        // The editor can return an empty message, so emptiness is checked again here before
        // paying.
        if (TextUtils.isEmpty(giftDesc)) {
            ToastUtil.showMessage("赠言不能为空哦");
            return;
        }
        // Keeps the quantity at least 1 before it is logged and passed to the payment sheet.
        if (mBuyCount < 1) {
            mBuyCount = 1;
            mBuyCountEdittext.setText("1");
        }
        JSONObject object = new JSONObject();
        object.put("product_name", mProductData.getProductname());
        object.put("num", mBuyCount + "");
        AnalysisBehaviorPointRecoder.send_gift_pre_buy_gift_ready(object.toString());
        PayUiUtils.giftCardPaySelectSheet(getContext(), mProductData, mBuyCount, giftDesc);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries data replaces the message; a cancelled edit keeps the old
        // one.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == CODE_REQUEST_EDIT) {
                String recvMsg = data.getStringExtra("key_back_msg");
                mDestTv.setText(recvMsg);
            }
        }
    }

    /**
     * Any PayOkEvent closes the screen, whatever product it refers to.
     */
    @Subscribe
    public void onEventpayOk(PayOkEvent payOkEvent) {
        finish();
    }
}
