/*
 * Logs a user in with a phone and an SMS code, or through WeChat, QQ or Huawei. Sending a code
 * starts a 60-second timer that locks the send button. A phone login succeeds only with a user id;
 * it then stores the user, posts LoginOrOutEvent and closes. Platform logins share one callback.
 * isLoginSuccess, set on every success path, decides in onDestroy whether LoginCancelEvent is
 * posted.
 */
package com.ks.kaishustory.pages.login.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.base.activity.KSAbstractActivity;
import com.ks.kaishustory.bean.AccountBean;
import com.ks.kaishustory.bean.CommonResult;
import com.ks.kaishustory.bean.MasterUser;
import com.ks.kaishustory.event.LoginCancelEvent;
import com.ks.kaishustory.event.LoginOrOutEvent;
import com.ks.kaishustory.login.ILoginCallback;
import com.ks.kaishustory.login.KsstoryLoginManager;
import com.ks.kaishustory.login.LoginCallback;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.JsonCallBack;
import com.ks.kaishustory.request.XMDataCallBack;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.HuaweiAgentLoginUtils;
import com.ks.kaishustory.utils.StringUtils;
import com.ks.kaishustory.utils.ToastUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 手机号登录: a code is sent to the phone, then phone and code log in. WeChat, QQ and Huawei
 * sign-in go through KsstoryLoginManager. Closing the screen without a login posts
 * LoginCancelEvent.
 */
public class LoginByPhoneActivity extends KSAbstractActivity implements View.OnClickListener {

    /**
     * 登录来源, as the callers pass it: 0 a plain entry (mine tab, lists, shop), 1 the comments,
     * 2 an album download, 7 a comment being written, 8 the task tab.
     */
    private static final String KEY_LOGIN_FROM = "login_from";
    /**
     * This is read from the intent in initView. It puts the guide's tip ahead of the one chosen by
     * source.
     */
    private static final String KEY_FROM_FIRST_GUIDE = "is_from_first_guide";

    private EditText et_phone_num;
    private EditText et_code;
    private TextView tv_send_code;
    /**
     * This is created in initView and cancelled in onDestroy.
     */
    private CountDownTimer time;
    /**
     * False while the countdown of a sent code runs.
     */
    private boolean canSendCode = true;
    /**
     * Set just before finish() on every successful login path, so onDestroy does not report a
     * cancel.
     */
    private boolean isLoginSuccess;
    /**
     * Defaults to 0, the plain entry, when the intent has no source.
     */
    private int mLoginFrom;
    private boolean isFromFirstGuide;

    public static void startActivity(Context context, int from) {
        Intent intent = new Intent(context, LoginByPhoneActivity.class);
        intent.putExtra(KEY_LOGIN_FROM, from);
        // Some callers pass the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login_by_phone;
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected String getTitleName() {
        return "登录";
    }

    @Override
    protected String getUmPageName() {
        return "手机号登录";
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mLoginFrom = getIntent().getIntExtra(KEY_LOGIN_FROM, 0);
        isFromFirstGuide = getIntent().getBooleanExtra(KEY_FROM_FIRST_GUIDE, false);
        et_phone_num = (EditText) findViewById(R.id.et_phone_num);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_send_code = (TextView) findViewById(R.id.tv_send_code);
        tv_send_code.setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_weixin).setOnClickListener(this);
        findViewById(R.id.tv_login_qq).setOnClickListener(this);
        View huawei = findViewById(R.id.tv_login_huawei);
        huawei.setOnClickListener(this);
        // The Huawei button is shown only when the channel matches Huawei; it gets a click
        // listener either way.
        huawei.setVisibility(HuaweiAgentLoginUtils.isMatchHuaweiChannel() ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.tv_tips)).setText(getLoginTip());
        // Counts down 60 seconds with 1-second ticks.
        time = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_send_code.setEnabled(false);
                tv_send_code.setTextColor(Color.parseColor("#CCCCCC"));
                // The milliseconds left are rounded to whole seconds. For example, 59987 ms
                // becomes 59.987, which rounds to 60 and shows as "60秒后重新发送".
                tv_send_code.setText(Math.round((float) millisUntilFinished / 1000) + "秒后重新发送");
            }

            @Override
            public void onFinish() {
                // This is the only place canSendCode becomes true again. The button is re-enabled
                // and relabelled so the code can be sent again.
                canSendCode = true;
                tv_send_code.setEnabled(true);
                tv_send_code.setTextColor(Color.parseColor("#f4b908"));
                tv_send_code.setText("重新发送验证码");
            }
        };
    }

    /**
     * 按来源提示登录后能做什么
     */
    private String getLoginTip() {
        // A login started from the first-run guide always shows the listening tip, whatever
        // mLoginFrom holds.
        if (isFromFirstGuide) {
            return "登录后开始收听";
        }
        // Sources 1 and 7 share the comment tip. Any source not listed, including 0, gets the
        // sync-records tip.
        switch (mLoginFrom) {
            case 1:
            case 7:
                return "登录后参与评论";
            case 2:
                return "登录后下载专辑";
            case 8:
                return "登录后查看任务";
            default:
                return "登录后同步收听记录";
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send_code:
                sendCode();
                break;
            case R.id.btn_login:
                loginByPhone();
                break;
            case R.id.tv_weixin:
                loginByPlatform(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.tv_login_qq:
                loginByPlatform(SHARE_MEDIA.QQ);
                break;
            case R.id.tv_login_huawei:
                loginByHuawei();
                break;
        }
    }

    /**
     * 手机号为空或不是11位手机号时提示, 不发请求
     */
    private String checkedPhone() {
        // Returns the trimmed phone, or null after showing a toast. Callers stop on null, so no
        // request goes out with a bad number.
        String phone = et_phone_num.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showMessage("请输入手机号");
            return null;
        }
        // Both checks must pass. For example, "1380013800" has 10 digits and is rejected before
        // StringUtils is asked.
        if (phone.length() != 11 || !StringUtils.isMobilestr(phone)) {
            ToastUtil.showMessage("手机号格式不正确");
            return null;
        }
        return phone;
    }

    private void sendCode() {
        // This blocks repeat sends while the countdown runs, including the short gap between a
        // successful send and the first tick that disables the button.
        if (!canSendCode) {
            return;
        }
        String phone = checkedPhone();
        if (phone == null) {
            return;
        }
        HttpRequestHelper.getValidateCode(phone, new JsonCallBack<CommonResult>() {
            @Override
            public void getResult(boolean issuccess, String msg, CommonResult commonResult) {
                if (issuccess) {
                    // The lock is set only after the server accepts. A failed send leaves the
                    // button usable, so the user can retry at once.
                    canSendCode = false;
                    time.start();
                    ToastUtil.showMessage("验证码已发送");
                } else {
                    ToastUtil.showMessage(TextUtils.isEmpty(msg) ? "验证码发送失败" : msg);
                }
            }
        });
    }

    private void loginByPhone() {
        String phone = checkedPhone();
        if (phone == null) {
            return;
        }
        String code = et_code.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showMessage("请输入验证码");
            return;
        }
        // Each of the two callbacks dismisses this dialog before doing anything else.
        showLoadingDialog();
        HttpRequestHelper.loginByPhone(phone, code, new XMDataCallBack<MasterUser>() {
            @Override
            public void onDataReceived(MasterUser user) {
                dismissLoadingDialog();
                onLogined(user);
            }

            @Override
            public void onRequestError(int statusCode, String rawMessage) {
                dismissLoadingDialog();
                ToastUtil.showMessage(TextUtils.isEmpty(rawMessage) ? "登录失败" : rawMessage);
            }
        });
    }

    private void onLogined(MasterUser user) {
        // A reply without a user id counts as a failure, and nothing is stored or posted.
        if (user == null || TextUtils.isEmpty(user.getUserid())) {
            ToastUtil.showMessage("登录失败");
            return;
        }
        isLoginSuccess = true;
        // The user is marked as logged in and saved locally before the event is posted, so
        // listeners that react to LoginOrOutEvent see the new account.
        KaishuApplication.setLogined(user, true);
        KaishuApplication.syncLoginInfoToLocal();
        BusProvider.getInstance().post(new LoginOrOutEvent(user.getUserid()));
        ToastUtil.showMessage("登录成功");
        finish();
    }

    /**
     * This one callback serves WeChat, QQ and Huawei. onStartQuest shows the loading dialog and
     * onFinish hides it, so onSuccess and onFailure do not touch it.
     */
    private final LoginCallback mPlatformLoginCallback = new LoginCallback() {
        @Override
        public void onStartQuest(Object value) {
            showLoadingDialog();
        }

        @Override
        public void onSuccess(AccountBean accountBean) {
            isLoginSuccess = true;
            // The id comes from KaishuApplication, not from accountBean, so nothing is stored here
            // before the event is posted.
            BusProvider.getInstance().post(new LoginOrOutEvent(KaishuApplication.getMasterUserId()));
            finish();
        }

        @Override
        public void onFailure(Throwable e) {
            // On failure only a toast appears; the screen stays open for another try.
            ToastUtil.showMessage("登录失败");
        }

        @Override
        public void onFinish(Object value) {
            dismissLoadingDialog();
        }
    };

    private void loginByPlatform(SHARE_MEDIA platform) {
        KsstoryLoginManager.getInstance().login(getContext(), platform, mPlatformLoginCallback);
    }

    private void loginByHuawei() {
        // The helper is set up with this activity and the callback is added before huaweiLogin()
        // starts the sign-in. The error code from signFail is not shown.
        HuaweiAgentLoginUtils.getInstance().init(this).addLoginCallback(new ILoginCallback() {
            @Override
            public void signFail(int code) {
                ToastUtil.showMessage("登录授权失败");
            }

            @Override
            public void signSuccess(SignInHuaweiId signInHuaweiId) {
                // After Huawei sign-in, the account login goes through the same callback as WeChat
                // and QQ.
                KsstoryLoginManager.getInstance().loginByHuawei(signInHuaweiId, mPlatformLoginCallback);
            }
        }).huaweiLogin();
    }

    @Override
    protected void onDestroy() {
        if (time != null) {
            // Cancelling stops ticks that would otherwise write to tv_send_code after the screen
            // is gone.
            time.cancel();
        }
        HuaweiAgentLoginUtils.destroy();
        // 未登录就离开: listeners such as the shop page close their own flow
        if (!isLoginSuccess && !KaishuApplication.isLogined()) {
            // This is posted only when neither this screen nor any earlier login made the user
            // logged in. For example, pressing back with no login posts it; a successful phone
            // login does not.
            BusProvider.getInstance().post(new LoginCancelEvent());
        }
        super.onDestroy();
    }
}
