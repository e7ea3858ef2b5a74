/*
 * Shows a purchase prompt for one product passed in the intent. It displays the product's name,
 * its price, and a member-price line chosen by the VIP label type. Its buttons open a membership
 * page, open the purchase sheet, or close the screen. The product and the can-buy flag are read
 * from the intent and later used by the clicks. While open, it listens on the event bus for a
 * payment success and closes itself when the event's first product id matches this product.
 */
package com.ks.kaishustory.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ks.kaishustory.R;
import com.ks.kaishustory.activity.MemberBuyActivity;
import com.ks.kaishustory.base.activity.KSAbstractActivity;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.event.PayOkEvent;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.PayUiUtils;
import com.ks.kaishustory.utils.vip.MemberUtils;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 购买提示: what a product costs (and its member price), with the two ways to it: open a
 * membership, or buy it (the purchase sheet). It closes once the product is paid.
 */
public class PayDialogMiffyActivity extends KSAbstractActivity {

    /**
     * Intent keys; KEY_EXTRA and KEY_ANALYSIS are put only when their values are given, so
     * anything reading them must allow them to be missing.
     */
    public static final String KEY_PRODUCT = "key_detail_data";
    public static final String KEY_CAN_BUY = "key_can_buy";
    public static final String KEY_PAGE = "key_page_name";
    public static final String KEY_EXTRA = "key_extra";
    public static final String KEY_ANALYSIS = "key_analysis";

    private CommonProductsBean mProduct;
    /**
     * Passed unchanged to PayUiUtils.paySelectSheet; it is 0 when the intent lacks it.
     */
    private int mIsCanBuy;

    /**
     * @param isCanBuy   handed to the purchase sheet (1: the channel is not considered)
     * @param pageName   the page it is opened from
     * @param extra      where it is opened from, for the statistics (may be null)
     * @param analysis   the product's statistics data (may be null)
     */
    public static void startActivityForBuy(Activity activity, CommonProductsBean product, int isCanBuy, String pageName,
                                           Bundle extra, JSONObject analysis) {
        // Without an activity or a product nothing starts, because the screen has nothing to show.
        if (activity == null || product == null) {
            return;
        }
        Intent intent = new Intent(activity, PayDialogMiffyActivity.class);
        intent.putExtra(KEY_PRODUCT, product);
        intent.putExtra(KEY_CAN_BUY, isCanBuy);
        intent.putExtra(KEY_PAGE, pageName);
        if (extra != null) {
            intent.putExtra(KEY_EXTRA, extra);
        }
        if (analysis != null) {
            // The JSON object travels in the intent as its string form.
            intent.putExtra(KEY_ANALYSIS, analysis.toString());
        }
        activity.startActivity(intent);
    }

    @Override
    protected void setContentViewBefore() {
        // Null when the intent lacks the product; initView then closes the screen.
        mProduct = getIntent().getParcelableExtra(KEY_PRODUCT);
        mIsCanBuy = getIntent().getIntExtra(KEY_CAN_BUY, 0);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_pay_dialog_miffy;
    }

    @Override
    protected String getTitleName() {
        return null;
    }

    @Override
    protected String getUmPageName() {
        return "购买提示";
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // A missing product closes the screen at once, before it registers on the bus.
        if (mProduct == null) {
            finish();
            return;
        }
        BusProvider.getInstance().register(this);
        ((TextView) findViewById(R.id.pay_dialog_name)).setText(mProduct.getProductname());
        ((TextView) findViewById(R.id.pay_dialog_price)).setText("价格 " + CommonUtils.getNewFormatDouble(mProduct.getRealityprice()) + "元");
        TextView vipPriceTv = (TextView) findViewById(R.id.pay_dialog_vip_price);
        // Label types 1 and 3 show free listening for members, while 2 and 4 show the member
        // price; any other type hides the line.
        int labelType = mProduct.getVipLabelType();
        if (labelType == 1 || labelType == 3) {
            vipPriceTv.setText("会员免费听");
        } else if (labelType == 2 || labelType == 4) {
            vipPriceTv.setText("会员价 " + CommonUtils.getNewFormatDouble(mProduct.getVipPrice()) + "元");
        } else {
            vipPriceTv.setVisibility(View.GONE);
        }
        // a member already has what a membership gives
        findViewById(R.id.pay_dialog_vip).setVisibility(MemberUtils.IsMemberAvailable() ? View.GONE : View.VISIBLE);
        // The member button gets a listener even while hidden; a GONE view receives no clicks.
        findViewById(R.id.pay_dialog_vip).setOnClickListener(this);
        findViewById(R.id.pay_dialog_buy).setOnClickListener(this);
        findViewById(R.id.pay_dialog_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.pay_dialog_vip:
                MemberBuyActivity.start(this);
                break;
            case R.id.pay_dialog_buy:
                // The sheet receives the same can-buy flag the caller passed in.
                PayUiUtils.paySelectSheet(this, mProduct, mIsCanBuy);
                break;
            case R.id.pay_dialog_close:
                finish();
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onEventpayOk(PayOkEvent event) {
        // Only the event's first product id is compared, so an event for several products closes
        // this screen only when this product comes first.
        if (event.productids != null && !event.productids.isEmpty() && event.productids.get(0) == mProduct.getProductid()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in initView, so the bus drops this screen once it is
        // destroyed.
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }
}
