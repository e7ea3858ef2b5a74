/*
 * Signs in with a Huawei account through HMS. The calls go in order: getInstance, then init with
 * the activity and addLoginCallback, then huaweiLogin. huaweiLogin connects first and asks for
 * sign-in only after a successful connect. The result goes to the stored callback, and destroy
 * clears the activity and callback and drops the shared instance.
 */
package com.ks.kaishustory.utils;

import android.app.Activity;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.hwid.handler.SignInHandler;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.ks.kaishustory.login.ILoginCallback;

/**
 * 华为渠道包用华为帐号登录：连上 HMS 后请求授权，结果交给 ILoginCallback。
 */
public class HuaweiAgentLoginUtils {

    private static HuaweiAgentLoginUtils instance;

    /**
     * Both fields are read when the HMS results arrive, not when huaweiLogin is called, so after
     * destroy any late result is dropped.
     */
    private Activity activity;
    private ILoginCallback callback;

    public static synchronized HuaweiAgentLoginUtils getInstance() {
        if (instance == null) {
            instance = new HuaweiAgentLoginUtils();
        }
        return instance;
    }

    /** 只有华为渠道包用华为帐号登录 */
    public static boolean isMatchHuaweiChannel() {
        return ChannelUtils.isHuweiChanel();
    }

    /** 页面关闭时放开它和回调 */
    public static synchronized void destroy() {
        if (instance != null) {
            instance.activity = null;
            instance.callback = null;
            instance = null;
        }
    }

    public HuaweiAgentLoginUtils init(Activity activity) {
        this.activity = activity;
        return this;
    }

    public HuaweiAgentLoginUtils addLoginCallback(ILoginCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * 连 HMS，连上了再要授权 (强制登录)；连不上或授权失败都回 signFail(结果码)。
     */
    public void huaweiLogin() {
        HMSAgent.connect(activity, new ConnectHandler() {
            @Override
            public void onConnect(int rst) {
                if (rst != HMSAgent.AgentResultCode.HMSAGENT_SUCCESS) {
                    fail(rst);
                    return;
                }
                HMSAgent.Hwid.signIn(true, new SignInHandler() {
                    @Override
                    public void onResult(int rtnCode, SignInHuaweiId signInResult) {
                        // Success needs both the success code and a result object; a success code
                        // with a null result goes to signFail with that success code.
                        if (rtnCode == HMSAgent.AgentResultCode.HMSAGENT_SUCCESS && signInResult != null) {
                            if (callback != null) {
                                callback.signSuccess(signInResult);
                            }
                        } else {
                            fail(rtnCode);
                        }
                    }
                });
            }
        });
    }

    /**
     * Every failure passes through here, so a missing callback silently drops it.
     */
    private void fail(int code) {
        if (callback != null) {
            callback.signFail(code);
        }
    }
}
