/*
 * Makes the user prove they hold the bound phone number with an SMS code before changing that
 * number or the linked WeChat account. The static startActivity packs the number, the WeChat bind
 * state and the change type into intent extras. initContentView reads them back, masks the number
 * and sets the title. The send tap requests a code and starts a 60-second TimeCount, which locks
 * the button through thisTimeOverFlag. The confirm tap checks the typed code on the server, then
 * verifyCode either opens ModifyBindActivity or shows a dialog that launches WeChat; an EventBus
 * subscriber shows an already-bound dialog, and onDestroy cancels the timer.
 */
package com.ks.kaishustory.pages.userinfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ks.kaishustory.R;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.activity.impl.BaseCommonAudioColumnActivity;
import com.ks.kaishustory.bean.CommonResult;
import com.ks.kaishustory.event.ModifyWechatErrEvent;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.JsonCallBack;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.ModifyWechatUtils;
import com.ks.kaishustory.utils.StringUtils;
import com.ks.kaishustory.utils.ToastUtil;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import org.greenrobot.eventbus.Subscribe;

/**
 * 更换手机号
 */
public class VerifyPhoneNumActivity extends BaseCommonAudioColumnActivity implements TextWatcher {


    /**
     * Bundle keys shared by startActivity, which writes them, and initContentView, which reads
     * them, so both sides must use these same constants.
     */
    private static final String MODIFY_TYPE = "modify_type";
    private static final String BIND_PHONE = "bind_phone";
    private static final String BIND_WEIXIN_STATE = "bind_weixin_state";


    @BindView(R.id.et_phone_num)
    EditText et_phone_num;
    @BindView(R.id.et_code)
    EditText et_code;
    @BindView(R.id.tv_send_code)
    TextView tv_send_code;
    @BindView(R.id.btn_confirm)
    TextView btn_confirm;
    private CountDownTimer time;
    /**
     * True when a new code may be requested; it is cleared only after a successful send and set
     * again in TimeCount.onFinish, so taps during the countdown are ignored.
     */
    private boolean thisTimeOverFlag = true;//控制短信是否可以点击，防止用户重复点击
    /**
     * 1 means change phone number and 2 means change WeChat; it is -1 when the extra is absent. It
     * picks the title and the branch taken in verifyCode.
     */
    private int modifyType;
    /**
     * The real, unmasked number; every server call uses this value, not the text shown in
     * et_phone_num.
     */
    private String mBindPhoneNum;
    private int mWeixinBindState;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // When there are no extras the fields keep their Java defaults: modifyType stays 0 and
        // mBindPhoneNum stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            modifyType = bundle.getInt(MODIFY_TYPE, -1);
            mBindPhoneNum = bundle.getString(BIND_PHONE, "");
            mWeixinBindState = bundle.getInt(BIND_WEIXIN_STATE, 0);
        }
        ButterKnife.bind(this);

        // Only an 11-character number is masked, e.g. 13812345678 gives 138 plus **** plus 5678
        // (the substring from index 7). The field is then disabled so the mask cannot be edited;
        // any other value leaves the field empty and editable.
        if (mBindPhoneNum != null && mBindPhoneNum.length() == 11) {
            String head = mBindPhoneNum.substring(0, 3);
            String tail = mBindPhoneNum.substring(7);
            et_phone_num.setText(head + "****" + tail);
            et_phone_num.setEnabled(false);
        }

        // Any value other than 1, including -1 or 0 from missing extras, shows the WeChat title
        // here.
        if (modifyType == 1) {
            TextView tvTitle = findViewById(R.id.tv_title);
            if (tvTitle != null) {
                tvTitle.setText("更换手机号");
            }
        } else {
            TextView tvTitle = findViewById(R.id.tv_title);
            if (tvTitle != null) {
                tvTitle.setText("更换微信");
            }
        }
        tv_send_code.setOnClickListener(this);
        // Only the code field is watched, so afterTextChanged re-evaluates the confirm button each
        // time the code text changes.
        et_code.addTextChangedListener(this);
        btn_confirm.setText("提交验证");
        btn_confirm.setOnClickListener(this);

        // 60,000 ms in total with 1,000 ms ticks; it is created once here and restarted on each
        // successful send.
        time = new VerifyPhoneNumActivity.TimeCount(60000, 1000);
        tv_send_code.setText("发送验证码");
        tv_send_code.setEnabled(true);
        tv_send_code.setTextColor(Color.parseColor("#f4b908"));

    }

    @Override
    protected String getTitleName() {
        // Unlike initContentView, only the value 2 gives the WeChat title here, so -1 or 0 yields
        // the phone title.
        return modifyType == 2 ? "更换微信" : "更换手机号";
    }

    @Override
    protected String getUmPageName() {
        return modifyType == 2 ? "更换微信" : "更换手机号";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_modify_phoen;
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected boolean isSwipteBackEnable() {
        return true;
    }

    @Override
    protected int marginBottom(String titleName) {
        return -1;
    }

    /**
     * 时间倒数计时
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕
            tv_send_code.setText("重新发送验证码");
            tv_send_code.setEnabled(true);
            thisTimeOverFlag = true;
            tv_send_code.setTextColor(Color.parseColor("#f4b908"));
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            tv_send_code.setEnabled(false);
            tv_send_code.setTextColor(Color.parseColor("#CCCCCC"));
            // The seconds are rounded rather than truncated, e.g. 59,600 ms left gives round(59.6)
            // = 60 and 58,400 ms gives 58.
            tv_send_code.setText(Math.round((float) millisUntilFinished / 1000) + "秒后重新发送");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_send_code:
                // Nothing is sent while offline or while the countdown holds the flag false; such
                // taps are dropped with no message.
                if (!CommonUtils.isNetworkAvailable() || !thisTimeOverFlag) {
                    return;
                }
                AnalysisBehaviorPointRecoder.bind_mobile_get_smscode();
                // Sends the stored real number, since the field may only hold the masked copy.
                HttpRequestHelper.getValidateCode(mBindPhoneNum, new JsonCallBack<CommonResult>() {
                    @Override
                    public void getResult(boolean issuccess, String msg, CommonResult commonResult) {
                        if (issuccess) {
                            // The flag and the timer change only on success, so a failed send can
                            // be retried at once.
                            thisTimeOverFlag = false;
                            time.start();
                            // The server's message is preferred; the default text is used only
                            // when it is empty.
                            String hintMsg = TextUtils.isEmpty(commonResult.responseMessage) ? "验证码发送成功" : commonResult.responseMessage;

                            ToastUtil.toast(hintMsg);
                        } else {
                            String hintMsg = TextUtils.isEmpty(msg) ? "验证码发送失败" : msg;
                            ToastUtil.toast(hintMsg);
                        }
                    }
                });
                break;
            case R.id.btn_confirm:
                // checkValidateCode returns before the server answers, since its result arrives in
                // a callback, so the keyboard is hidden straight away.
                checkValidateCode();
                CommonUtils.hideKeyboard(this);
                break;
        }
    }

    private boolean checkMobile() {

        if (!CommonUtils.isNetworkAvailable()) {
            return false;
        }

        if (StringUtils.isEmpty(et_phone_num.getText()) || et_phone_num.getText().toString().length() < 11) {
            ToastUtil.toast("请输入11位手机号");
            return false;
        }
        if (!StringUtils.isMobilestr(mBindPhoneNum)) {
            ToastUtil.toast("手机号格式不正确");
            return false;
        }
        return true;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Confirm becomes clickable only when both fields are non-empty; a masked number counts as
        // non-empty, so only the code decides in that case.
        String et_phone_num_str = et_phone_num.getText().toString();
        String et_code_str = et_code.getText().toString();
        if (TextUtils.isEmpty(et_phone_num_str) || TextUtils.isEmpty(et_code_str)) {
            btn_confirm.setBackgroundResource(R.drawable.drawable_login_submit_enable);
            btn_confirm.setClickable(false);
        } else {
            btn_confirm.setBackgroundResource(R.drawable.drawable_login_submit_normal);
            btn_confirm.setClickable(true);
        }
    }

    private void checkValidateCode() {

        String code = et_code.getText().toString();
        // An empty code is rejected locally before any request is made.
        if (TextUtils.isEmpty(code)) {
            ToastUtil.toast("请输入验证码");
            return;
        }

        // verifyCode runs only when the server accepts the code; otherwise the server message, or
        // a default, is shown and the user stays on this screen.
        HttpRequestHelper.checkValidateCode(mBindPhoneNum, code, new JsonCallBack<CommonResult>() {
            @Override
            public void getResult(boolean issuccess, String msg, CommonResult commonResult) {
                if (issuccess) {
                    verifyCode();
                } else {
                    String hintMsg = TextUtils.isEmpty(msg) ? "验证码不正确" : msg;
                    ToastUtil.toast(hintMsg);
                }
            }
        });
    }


    /**
     * @param context         上下文
     * @param modifyPhoneType 1 更换手机号 2换绑微信号
     */
    public static void startActivity(Context context, String bindPhoneNum, int weixinBindState, int modifyPhoneType) {
        Intent intent = new Intent(context, VerifyPhoneNumActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(MODIFY_TYPE, modifyPhoneType);
        bundle.putString(BIND_PHONE, bindPhoneNum);
        bundle.putInt(BIND_WEIXIN_STATE, weixinBindState);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * For type 2 this screen stays open beneath the dialog. Any other type goes on to
     * ModifyBindActivity with the same number, bind state and type, and finishes so Back does not
     * return here.
     */
    private void verifyCode() {

        if (modifyType == 2) {
            showGotoWechatDialog();
        } else {
            ToastUtil.toast("验证成功");
            ModifyBindActivity.startActivity(VerifyPhoneNumActivity.this, mBindPhoneNum, mWeixinBindState, modifyType);
            finish();
        }
    }

    /**
     * The dialog's confirm button launches WeChat and finishes this activity; the close icon only
     * dismisses it. Being cancelable, Back or an outside tap also dismisses it.
     */
    public void showGotoWechatDialog() {

        DialogPlus.newDialog(this)
                .setContentHolder(new ViewHolder(R.layout.modify_sucess_bind_wechat))
                .setExpanded(false)
                .setCancelable(true)
                .setGravity(Gravity.CENTER)
                .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setMargin(0, 0, 0, 0)
                .setBackgroundColorResId(R.color.transparent)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.btn_confirm:
                                //启动微信
                                ModifyWechatUtils.startWechat();
                                finish();
                                dialog.dismiss();
                                break;
                            case R.id.iv_close:
                                dialog.dismiss();
                                break;
                        }
                    }
                })
                .create().show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //清理静态持有的界面
        ModifyWechatUtils.clearStaticAcitivity();
        if (time != null) {
            // Cancelling stops further onTick and onFinish calls from updating the views of a
            // destroyed activity.
            time.cancel();
        }
        AnalysisBehaviorPointRecoder.bind_mobile_back();
    }

    /**
     * EventBus delivers ModifyWechatErrEvent here, and its error text is passed on to the
     * already-bound dialog.
     */
    @Subscribe
    public void onEventModifyWechatErrEvent(ModifyWechatErrEvent event) {
        showWechatAlreadyBindDialog(event.errorContent);
    }

    public void showWechatAlreadyBindDialog(String errorContent) {

        DialogPlus dialog = DialogPlus.newDialog(this)
                .setContentHolder(new ViewHolder(R.layout.modify_wechat_already_bind))
                .setExpanded(false)
                .setCancelable(true)
                .setGravity(Gravity.CENTER)
                .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setMargin(0, 0, 0, 0)
                .setBackgroundColorResId(R.color.transparent)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.include_close:
                                dialog.dismiss();
                                break;
                        }
                    }
                })
                .create();

        // The views are looked up after create() and before show(), so their text is in place when
        // the dialog appears.
        TextView tv_warntfirstline = (TextView) dialog.findViewById(R.id.tv_warntfirstline);
        TextView tv_warntsecondline = (TextView) dialog.findViewById(R.id.tv_warntsecondline);
        // The text is split on the full-width comma. The first piece, with its comma put back,
        // goes on line one and the second piece on line two; any further pieces are dropped. E.g.
        // "A，B，C" shows "A，" and "B". Without that comma both lines keep their layout text.
        if (errorContent != null && errorContent.indexOf("，") != -1) {
            String[] errorArray = errorContent.split("，");
            if (errorArray != null && errorArray.length > 0 && errorArray[0] != null) {
                tv_warntfirstline.setText(errorArray[0] + "，");
                if (errorArray.length > 1 && errorArray[1] != null) {
                    tv_warntsecondline.setText(errorArray[1]);
                }
            }
        }

        dialog.show();
    }

}
