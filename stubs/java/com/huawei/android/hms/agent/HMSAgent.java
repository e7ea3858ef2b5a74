package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.hwid.handler.SignInHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.pay.PayReq;

/**
 * Stand-in for Huawei's HMS agent (com.huawei.android.hms.agent). There is no HMS Core service on
 * this device, so a connect reports a failure code, a sign-in gives no account and a payment is a
 * billing stand-in that answers unpaid. Results come on the main looper, as the agent delivers them.
 */
public final class HMSAgent {

    /** 结果码 */
    public static final class AgentResultCode {
        public static final int HMSAGENT_SUCCESS = 0;
        /** init was not called first */
        public static final int HMSAGENT_NO_INIT = -1000;
        /** the HMS Core service is not on the device (the HMS connection result SERVICE_MISSING) */
        public static final int SERVICE_MISSING = 1;
    }

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static Application sApp;

    private HMSAgent() {
    }

    public static boolean init(Application app) {
        sApp = app;
        return app != null;
    }

    public static void destroy() {
        sApp = null;
    }

    public static void connect(Activity activity, final ConnectHandler callback) {
        if (callback == null) {
            return;
        }
        final int rst = sApp == null ? AgentResultCode.HMSAGENT_NO_INIT : AgentResultCode.SERVICE_MISSING;
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onConnect(rst);
            }
        });
    }

    /** 华为帐号 */
    public static final class Hwid {
        private Hwid() {
        }

        public static void signIn(boolean forceLogin, final SignInHandler handler) {
            if (handler == null) {
                return;
            }
            final int rst = sApp == null ? AgentResultCode.HMSAGENT_NO_INIT : AgentResultCode.SERVICE_MISSING;
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handler.onResult(rst, null);
                }
            });
        }
    }

    /** 华为支付 (billing stand-in: nothing is paid) */
    public static final class Pay {
        private Pay() {
        }

        public static void pay(PayReq payReq, final PayHandler handler) {
            if (handler == null) {
                return;
            }
            final int rst = sApp == null ? AgentResultCode.HMSAGENT_NO_INIT : AgentResultCode.SERVICE_MISSING;
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handler.onResult(rst, null);
                }
            });
        }
    }
}
