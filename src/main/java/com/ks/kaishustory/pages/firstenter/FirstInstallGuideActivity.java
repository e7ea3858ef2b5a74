/*
 * Shows a full-screen first-launch guide that offers login or browsing without an account, and
 * closes itself once a login finishes. initView starts the new-user home data request, registers
 * with BusProvider, then wires the buttons by whether WeChat is installed: the main button does
 * WeChat login, or opens the phone login page when WeChat is missing. The flag
 * isHaveNewUserHomeData is set by that request's callback and decides whether the look-around
 * button switches the home page to new-user data before finishing. A LoginOrOutEvent received by
 * onEventLoginOrOut also closes the guide, and onDestroy undoes the bus registration.
 */
package com.ks.kaishustory.pages.firstenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ks.kaishustory.KsstoryConfig;
import com.ks.kaishustory.R;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.activity.KSAbstractActivity;
import com.ks.kaishustory.bean.AccountBean;
import com.ks.kaishustory.bean.NewUserPageInfo;
import com.ks.kaishustory.event.LoginOrOutEvent;
import com.ks.kaishustory.login.KsstoryLoginManager;
import com.ks.kaishustory.login.LoginCallback;
import com.ks.kaishustory.pages.login.activity.LoginByPhoneActivity;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.KsstoryResponseListener;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.CommonUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FirstInstallGuideActivity extends KSAbstractActivity{

    /**
     * Set to true only by checkNewUserData's callback when a non-empty list arrives; it stays
     * false if the request fails, returns nothing, or has not answered yet when look-around is
     * tapped.
     */
    private boolean isHaveNewUserHomeData;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_first_guide_login;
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
        // before the answer arrives finishes the page without switching data.
        checkNewUserData();
        // Lets onEventLoginOrOut close this guide when a login event is posted; it is paired with
        // the unregister in onDestroy.
        BusProvider.getInstance().register(this);
        boolean bwxInstalled = CommonUtils.isWeixinAvilible(getContext());
        TextView tv_weixin = (TextView) findViewById(R.id.tv_weixin);
        TextView tv_shouji = (TextView) findViewById(R.id.tv_shouji);
        // With WeChat present both buttons show; without it the main button is relabelled for
        // phone login and the separate phone button is hidden, so phone login stays reachable in
        // both cases.
        if(bwxInstalled){
            tv_weixin.setText("微信登录");
            tv_shouji.setVisibility(View.VISIBLE);
        }else{
            tv_weixin.setText("手机登录");
            tv_shouji.setVisibility(View.GONE);
        }
        tv_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bwxInstalled is captured once at setup, so installing WeChat while the guide is
                // open does not change what this button does.
                if(bwxInstalled){
                    AnalysisBehaviorPointRecoder.guide_login_we_chat();
                    KsstoryLoginManager.getInstance().login(getContext(), SHARE_MEDIA.WEIXIN, new LoginCallback() {
                        @Override
                        public void onStartQuest(Object value) {
                            showLoading();
                        }

                        @Override
                        public void onSuccess(AccountBean accountBean) {
                            // Announces the login on the default EventBus before the guide closes.
                            EventBus.getDefault().post(new LoginOrOutEvent());
                            FirstInstallGuideActivity.this.finish();
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            deallWithLoginFailedException(e);
                        }

                        @Override
                        public void onFinish(Object value) {
                            // Hides the spinner that onStartQuest showed.
                            dismissLoading();
                        }
                    });
                }else{
                    toLoginPhonePage();
                }
            }
        });

        tv_shouji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toLoginPhonePage();
            }
        });


        View fl_look_around = findViewById(R.id.fl_look_around);
        fl_look_around.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalysisBehaviorPointRecoder.guide_look();
                // New-user home data is applied only when the config flag still asks for it and
                // the data has arrived; the flag is then cleared so the switch happens once.
                // Either way the guide closes.
                if(KsstoryConfig.showNewUserDataGuide){
                    //如果已经有首页数据了
                    if(isHaveNewUserHomeData) {
                        FirstInstallHelper.changeToNewUserHomeData();
                        KsstoryConfig.showNewUserDataGuide = false;
                    }
                }
                FirstInstallGuideActivity.this.finish();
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
    protected void onDestroy() {
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }


    @Subscribe
    public void onEventLoginOrOut(LoginOrOutEvent event){
        // Any login or logout event closes the guide.
        finish();
    }

    private void checkNewUserData() {
        // Short standard-time zone name (daylight saving is ignored because the first argument is
        // false), sent together with the current epoch millis.
        String timeZone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        HttpRequestHelper.getNewUserPageList(timeZone, System.currentTimeMillis(), new KsstoryResponseListener<List<NewUserPageInfo>>() {
            @Override
            protected void onFail(Throwable error) {

            }

            @Override
            protected void onResponse(List<NewUserPageInfo> newUserPageInfoList, boolean isCache) {
                // A null or empty list leaves the flag false, so look-around then keeps the
                // default home data.
                if(newUserPageInfoList != null && newUserPageInfoList.size() != 0){
                    FirstInstallHelper.setNewUserPageList(newUserPageInfoList);
                    isHaveNewUserHomeData = true;
                }
            }
        });
    }
}
