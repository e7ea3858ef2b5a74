/*
 * Binds a phone number to the account in two steps: a code sent to the number, then number and
 * code sent together. Both steps share checkedPhone for validation. A 60-second CountDownTimer and
 * the canSendCode flag keep the send button locked after a code went out. A successful bind posts
 * bus events so other screens refresh, plus one more event when the bind type asks for the WeChat
 * change next.
 */
package com.ks.kaishustory.pages.userinfo;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ks.kaishustory.R;
import com.ks.kaishustory.base.activity.KSAbstractActivity;
import com.ks.kaishustory.bean.CommonResult;
import com.ks.kaishustory.event.AccountBindSuccessEvent;
import com.ks.kaishustory.event.ModifyWeixinEvent;
import com.ks.kaishustory.event.NotifyChangeWithParamEvent;
import com.ks.kaishustory.pages.simple.AccountBindActivity;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.JsonCallBack;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.StringUtils;
import com.ks.kaishustory.utils.ToastUtil;

/**
 * 绑定手机号: a code is sent to the new number, then number and code bind it to the account.
 * Type AFTER_PHONE_BIND_MODIFY_WEIXIN_TYPE goes on to the WeChat change once the phone is bound.
 */
public class PhoneBindActivity extends KSAbstractActivity implements View.OnClickListener {

    /**
     * The key CommonUtils.startActivityByType puts the type under.
     */
    public static final String KEY_TYPE = "type";

    private EditText et_phone_num;
    private EditText et_code;
    private TextView tv_send_code;
    /**
     * Created in initView and cancelled in onDestroy; started only after the server confirms a
     * code was sent.
     */
    private CountDownTimer time;
    /**
     * True while a code may be requested; cleared on a successful send and set again when the
     * countdown ends.
     */
    private boolean canSendCode = true;
    /**
     * Protected so subclasses launched with KEY_TYPE share the same bind type.
     */
    protected int mBindType;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_modify_phoen;
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected String getTitleName() {
        return "绑定手机号";
    }

    @Override
    protected String getUmPageName() {
        return "绑定手机号";
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Without a type extra the screen behaves as a plain phone bind, with no WeChat step
        // afterwards.
        mBindType = getIntent().getIntExtra(KEY_TYPE, AccountBindActivity.SINGLE_PHONE_BIND_TYPE);
        ((TextView) findViewById(R.id.tv_title)).setText(getTitleName());
        et_phone_num = (EditText) findViewById(R.id.et_phone_num);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_send_code = (TextView) findViewById(R.id.tv_send_code);
        tv_send_code.setOnClickListener(this);
        TextView btn_confirm = (TextView) findViewById(R.id.btn_confirm);
        btn_confirm.setText("绑定");
        btn_confirm.setBackgroundResource(R.drawable.drawable_login_submit_normal);
        btn_confirm.setOnClickListener(this);
        // Runs 60 seconds, ticking about once per second.
        time = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_send_code.setEnabled(false);
                tv_send_code.setTextColor(Color.parseColor("#CCCCCC"));
                // The remaining milliseconds are rounded to whole seconds, for example 59990
                // becomes 59.99 and shows as "60秒后重新发送".
                tv_send_code.setText(Math.round((float) millisUntilFinished / 1000) + "秒后重新发送");
            }

            @Override
            public void onFinish() {
                // Re-arms sending only here, so a new code can be asked for just after the full
                // countdown.
                canSendCode = true;
                tv_send_code.setEnabled(true);
                tv_send_code.setTextColor(Color.parseColor("#f4b908"));
                tv_send_code.setText("重新发送验证码");
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send_code:
                sendCode();
                break;
            case R.id.btn_confirm:
                bind();
                break;
        }
    }

    /**
     * Returns the trimmed number, or null after toasting the reason, so callers only need a null
     * check.
     */
    private String checkedPhone() {
        String phone = et_phone_num.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showMessage("请输入手机号");
            return null;
        }
        // Requires exactly 11 characters and also StringUtils.isMobilestr to accept the text.
        if (phone.length() != 11 || !StringUtils.isMobilestr(phone)) {
            ToastUtil.showMessage("手机号格式不正确");
            return null;
        }
        return phone;
    }

    private void sendCode() {
        String phone = checkedPhone();
        // The phone is checked first, so a malformed number still toasts even while the countdown
        // blocks sending.
        if (!canSendCode || phone == null) {
            return;
        }
        HttpRequestHelper.getValidateCode(phone, new JsonCallBack<CommonResult>() {
            @Override
            public void getResult(boolean issuccess, String msg, CommonResult commonResult) {
                if (issuccess) {
                    // The lock is set only on success; after a failed send the button stays usable
                    // for an immediate retry.
                    canSendCode = false;
                    time.start();
                    ToastUtil.showMessage("验证码已发送");
                } else {
                    ToastUtil.showMessage(TextUtils.isEmpty(msg) ? "验证码发送失败" : msg);
                }
            }
        });
    }

    private void bind() {
        final String phone = checkedPhone();
        if (phone == null) {
            return;
        }
        String code = et_code.getText().toString().trim();
        // The code is only checked for being non-empty; the server decides whether it matches.
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showMessage("请输入验证码");
            return;
        }
        HttpRequestHelper.bindPhone(phone, code, new JsonCallBack<CommonResult>() {
            @Override
            public void getResult(boolean issuccess, String msg, CommonResult commonResult) {
                if (!issuccess) {
                    ToastUtil.showMessage(TextUtils.isEmpty(msg) ? "绑定失败" : msg);
                    return;
                }
                ToastUtil.showMessage("绑定成功");
                // The binding screen shows the new number; the home pages reload.
                BusProvider.getInstance().post(new NotifyChangeWithParamEvent(phone));
                BusProvider.getInstance().post(new AccountBindSuccessEvent());
                // Only the WeChat-follow-up type gets this extra event; the screen closes either
                // way.
                if (mBindType == AccountBindActivity.AFTER_PHONE_BIND_MODIFY_WEIXIN_TYPE) {
                    BusProvider.getInstance().post(new ModifyWeixinEvent());
                }
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching the views of a destroyed screen.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }
}
