/*
 * Runs a third-party login in two stages. First it gets the user's profile, either through the
 * Umeng share API for a SHARE_MEDIA platform or straight from a Huawei account. Then it posts that
 * profile to the backend through HttpRequestHelper.loginByThirdParty. The reply callback shared by
 * both paths stores the returned user as the logged-in one. Every path shown reports onStartQuest
 * first and ends in onFinish, which carries the user on success and null on any failure.
 */
package com.ks.kaishustory.login;

import android.app.Activity;
import android.content.Context;

import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.bean.AccountBean;
import com.ks.kaishustory.bean.MasterUser;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.XMDataCallBack;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 第三方帐号登录：先在平台 (微信等，或华为帐号) 拿到用户资料，再用它登录后台，后台给回的用户
 * 设为登录用户。过程报给 LoginCallback，最后总有 onFinish。
 */
public class KsstoryLoginManager {

    /**
     * Eagerly created single instance; the manager has no fields, so logins never share state
     * through it.
     */
    private static final KsstoryLoginManager INSTANCE = new KsstoryLoginManager();

    public static KsstoryLoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * onStartQuest is sent before any check, so the caller sees a start even when the context
     * check fails at once.
     */
    public void login(Context context, final SHARE_MEDIA platform, final LoginCallback callback) {
        callback.onStartQuest(platform);
        // getPlatformInfo needs an Activity; with a plain Context the login fails immediately with
        // onFailure and then onFinish(null).
        if (!(context instanceof Activity)) {
            fail(callback, new IllegalArgumentException("login needs an activity"));
            return;
        }
        UMShareAPI.get(context).getPlatformInfo((Activity) context, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA media, int action, Map<String, String> data) {
                // The lower-cased platform enum name is the source name sent to the backend, e.g.
                // WEIXIN becomes weixin; a key missing from data is sent as null.
                HttpRequestHelper.loginByThirdParty(platform.name().toLowerCase(), data.get("openid"), data.get("unionid"),
                        data.get("name"), data.get("iconurl"), data.get("gender"), data.get("accessToken"), reply(callback));
            }

            @Override
            public void onError(SHARE_MEDIA media, int action, Throwable t) {
                fail(callback, t);
            }

            @Override
            public void onCancel(SHARE_MEDIA media, int action) {
                // A cancel by the user is handled as a failure, so the caller still receives
                // onFinish(null).
                fail(callback, new Exception("canceled"));
            }
        });
    }

    public void loginByHuawei(SignInHuaweiId account, LoginCallback callback) {
        callback.onStartQuest(account);
        if (account == null) {
            fail(callback, new IllegalArgumentException("no huawei account"));
            return;
        }
        // The source name is fixed as huawei, and null fills the gender slot because the account
        // supplies no gender.
        HttpRequestHelper.loginByThirdParty("huawei", account.getOpenId(), account.getUnionId(), account.getDisplayName(),
                account.getPhotoUrl(), null, account.getAccessToken(), reply(callback));
    }

    /**
     * Builds the backend reply handler that both login paths use.
     */
    private XMDataCallBack<MasterUser> reply(final LoginCallback callback) {
        return new XMDataCallBack<MasterUser>() {
            @Override
            public void onDataReceived(MasterUser user) {
                if (user == null) {
                    fail(callback, new Exception("no user"));
                    return;
                }
                // The user is marked as logged in and the login info is synced locally before any
                // callback runs, so listeners already see the new login state.
                KaishuApplication.setLogined(user, true);
                KaishuApplication.syncLoginInfoToLocal();
                // onSuccess receives a newly constructed AccountBean rather than the user; the
                // user itself arrives in onFinish.
                callback.onSuccess(new AccountBean());
                callback.onFinish(user);
            }

            @Override
            public void onRequestError(int statusCode, String rawMessage) {
                // A request error becomes an Exception whose message is the status code, a space,
                // and the raw text, e.g. a 500 status followed by the body.
                fail(callback, new Exception(statusCode + " " + rawMessage));
            }
        };
    }

    /**
     * The single failure exit: onFailure first, then onFinish(null), always in that order.
     */
    private static void fail(LoginCallback callback, Throwable e) {
        callback.onFailure(e);
        callback.onFinish(null);
    }
}
