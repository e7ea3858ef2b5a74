/*
 * Shows the full-screen first-launch guide in a variant that can offer Huawei ID sign-in, and
 * closes once a login succeeds or a login event arrives. initView starts the new-user home data
 * request, registers with BusProvider, then wires the buttons by
 * HuaweiAgentLoginUtils.isMatchHuaweiChannel(): on a match, tv_change and iftv_first both run
 * Huawei sign-in and iftv_second opens phone login; otherwise iftv_first runs WeChat login and
 * tv_change opens phone login. A Huawei sign-in goes in two steps: HuaweiAgentLoginUtils obtains a
 * SignInHuaweiId, which KsstoryLoginManager.loginByHuawei exchanges for an account.
 * isHaveNewUserHomeData, filled by the request callback, governs the look-around button, and
 * onDestroy releases the Huawei helper and the bus registration.
 */
package com.ks.kaishustory.pages.firstenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.ks.kaishustory.KsstoryConfig;
import com.ks.kaishustory.R;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.activity.KSAbstractActivity;
import com.ks.kaishustory.bean.AccountBean;
import com.ks.kaishustory.bean.NewUserPageInfo;
import com.ks.kaishustory.event.LoginOrOutEvent;
import com.ks.kaishustory.login.ILoginCallback;
import com.ks.kaishustory.login.KsstoryLoginManager;
import com.ks.kaishustory.login.LoginCallback;
import com.ks.kaishustory.pages.login.activity.LoginByPhoneActivity;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.KsstoryResponseListener;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.HuaweiAgentLoginUtils;
import com.ks.kaishustory.utils.KSToast;
import com.ks.kaishustory.view.IconFontTextview;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FirstInstallGuideActivityHuawei extends KSAbstractActivity {


    /**
     * Primary login button: Huawei sign-in on a matching channel, WeChat login otherwise.
     */
    private IconFontTextview iftv_first;
    /**
     * Look-around button that skips login and closes the guide.
     */
    private IconFontTextview iftv_look_around;
    /**
     * Text button whose label and action depend on the channel: Huawei sign-in on a match, phone
     * login otherwise.
     */
    private TextView tv_change;
    /**
     * Phone login button, shown only on a matching channel and hidden on the other branch.
     */
    private IconFontTextview iftv_second;
    /**
     * True once checkNewUserData's callback has stored a non-empty new-user page list; false
     * before that or after an empty or failed response.
     */
    private boolean isHaveNewUserHomeData;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_first_guide_huawei;
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected String getTitleName() {
        return "";
    }

    @Override
    protected String getUmPageName() {
        return "引导页";
    }

    @Override
    protected void setContentViewBefore() {
        // Hides the status bar so the guide fills the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The result reaches isHaveNewUserHomeData only through the callback, so a look-around tap
        // before the answer arrives finishes without switching data.
        checkNewUserData();
        // Needed for onEventLoginOrOut to receive login events; the matching unregister is in
        // onDestroy.
        BusProvider.getInstance().register(this);


        tv_change = (TextView) findViewById(R.id.tv_change);
        iftv_first = (IconFontTextview) findViewById(R.id.iftv_first);
        iftv_second = (IconFontTextview) findViewById(R.id.iftv_second);
        iftv_look_around = (IconFontTextview) findViewById(R.id.iftv_look_around);
        // The channel check runs once at setup and fixes every button's role; nothing rewires them
        // later.
        if(HuaweiAgentLoginUtils.isMatchHuaweiChannel()){
            tv_change.setText("华为登录");
            tv_change.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // init binds the helper to this activity, then the callback is added and
                    // huaweiLogin starts the sign-in; signFail only shows a toast and leaves the
                    // guide open for another try.
                    HuaweiAgentLoginUtils.getInstance().init(FirstInstallGuideActivityHuawei.this).addLoginCallback(new ILoginCallback() {
                        @Override
                        public void signFail(int code) {
                            toast("登录授权失败");
                        }

                        @Override
                        public void signSuccess(SignInHuaweiId signInHuaweiId) {
                            // The spinner starts here because onStartQuest is empty on this path,
                            // so it covers the account login that follows the Huawei grant;
                            // onFinish hides it.
                            showLoading();
                            KsstoryLoginManager.getInstance().loginByHuawei(signInHuaweiId, new LoginCallback() {
                                @Override
                                public void onStartQuest(Object value) {

                                }

                                @Override
                                public void onSuccess(AccountBean accountBean) {
                                    KSToast.showToast("登录成功");
                                    // On this path no LoginOrOutEvent is posted; the activity
                                    // closes directly after the success toast.
                                    finish();
                                }

                                @Override
                                public void onFailure(Throwable e) {
                                    deallWithLoginFailedException(e);
                                }

                                @Override
                                public void onFinish(Object value) {
                                    dismissLoading();
                                }
                            });

                        }
                    }).huaweiLogin();
                }
            });
            // Both icon buttons are shown on this branch; the other branch hides only iftv_second
            // and leaves iftv_first as the layout sets it.
            iftv_first.setVisibility(View.VISIBLE);
            iftv_second.setVisibility(View.VISIBLE);

            iftv_first.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same two-step Huawei sign-in as tv_change, started from the icon button
                    // instead.
                    HuaweiAgentLoginUtils.getInstance().init(FirstInstallGuideActivityHuawei.this).addLoginCallback(new ILoginCallback() {
                        @Override
                        public void signFail(int code) {
                            toast("登录授权失败");
                        }

                        @Override
                        public void signSuccess(SignInHuaweiId signInHuaweiId) {
                            showLoading();
                            KsstoryLoginManager.getInstance().loginByHuawei(signInHuaweiId, new LoginCallback() {
                                @Override
                                public void onStartQuest(Object value) {

                                }

                                @Override
                                public void onSuccess(AccountBean accountBean) {
                                    KSToast.showToast("登录成功");
                                    finish();
                                }

                                @Override
                                public void onFailure(Throwable e) {
                                    deallWithLoginFailedException(e);
                                }

                                @Override
                                public void onFinish(Object value) {
                                    dismissLoading();
                                }
                            });

                        }
                    }).huaweiLogin();
                }
            });
            iftv_second.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toLoginPhonePage();
                }
            });

        }else{
            tv_change.setText("微信登录");
            // With iftv_second hidden, iftv_first and tv_change are the only login entries on this
            // branch.
            iftv_second.setVisibility(View.GONE);

            iftv_first.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalysisBehaviorPointRecoder.guide_login_we_chat();
                    KsstoryLoginManager.getInstance().login(getContext(), SHARE_MEDIA.WEIXIN, new LoginCallback() {
                        @Override
                        public void onStartQuest(Object value) {
                            showLoading();
                        }

                        @Override
                        public void onSuccess(AccountBean accountBean) {
                            // Announces the login on the default EventBus before closing, so other
                            // subscribers learn of it.
                            EventBus.getDefault().post(new LoginOrOutEvent());
                            FirstInstallGuideActivityHuawei.this.finish();
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            deallWithLoginFailedException(e);
                        }

                        @Override
                        public void onFinish(Object value) {
                            dismissLoading();
                        }
                    });
                }
            });

            tv_change.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toLoginPhonePage();
                }
            });
        }

        iftv_look_around.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalysisBehaviorPointRecoder.guide_look();
                // New-user home data is applied only when the config flag still asks for it and
                // the data has arrived; the flag is then cleared so the switch happens once. The
                // guide closes in every case.
                if(KsstoryConfig.showNewUserDataGuide){
                    //如果已经有首页数据了
                    if(isHaveNewUserHomeData) {
                        FirstInstallHelper.changeToNewUserHomeData();
                        KsstoryConfig.showNewUserDataGuide = false;
                    }
                }
                FirstInstallGuideActivityHuawei.this.finish();
            }
        });
    }

    private void toLoginPhonePage() {
        AnalysisBehaviorPointRecoder.guide_login_phone();
        Intent intent = new Intent(getContext(), LoginByPhoneActivity.class);
        // Extra flag telling LoginByPhoneActivity that it was opened from the first-install guide.
        intent.putExtra("is_from_first_guide",true);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Releases the Huawei sign-in helper that the click handlers bound to this activity,
        // before the bus unregister and the base teardown.
        HuaweiAgentLoginUtils.destroy();
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }


    @Subscribe
    public void onEventLoginOrOut(LoginOrOutEvent event){
        // Any login or logout event closes the guide.
        finish();
    }

    private void checkNewUserData() {
        // Short standard-time zone name (daylight saving ignored because the first argument is
        // false), sent with the current epoch millis.
        String timeZone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        HttpRequestHelper.getNewUserPageList(timeZone, System.currentTimeMillis(), new KsstoryResponseListener<List<NewUserPageInfo>>() {
            @Override
            protected void onFail(Throwable error) {

            }

            @Override
            protected void onResponse(List<NewUserPageInfo> newUserPageInfoList, boolean isCache) {
                // A null or empty list leaves the flag false, so look-around keeps the default
                // home data.
                if(newUserPageInfoList != null && newUserPageInfoList.size() != 0){
                    FirstInstallHelper.setNewUserPageList(newUserPageInfoList);
                    isHaveNewUserHomeData = true;
                }
            }
        });
    }
}
