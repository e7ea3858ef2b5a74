package cn.jiguang.api;

import android.content.Context;
import android.content.Intent;

import cn.jiguang.log.Logger2;
import cn.jpush.android.service.PushService;

/**
 * Entry of the push core: keeps the application context and the push server setting.
 */
public final class JCoreInterface {

    /**
     * Volatile so that a context stored by init on one thread is seen by the others.
     */
    private static volatile Context appContext;
    /** Base url of the push server; null keeps the core offline (no registration, no heartbeat). */
    private static volatile String serverUrl;

    private JCoreInterface() {
    }

    /**
     * @param startService also start the push service
     * @return false for a null context or when the service can't be started
     */
    public static boolean init(Context context, boolean startService) {
        if (context == null) {
            Logger2.warn("JCoreInterface", "init with null context");
            return false;
        }
        // The application context is held so that this static field keeps no activity alive. When
        // it is null, the given context is kept instead.
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        if (startService) {
            try {
                appContext.startService(new Intent(appContext, PushService.class));
            } catch (Throwable e) {
                // e.g. a background start refused by the system
                Logger2.warn("JCoreInterface", "start PushService failed: " + e.getMessage());
                // The context stays stored even though starting the service failed.
                return false;
            }
        }
        return true;
    }

    /**
     * Null until init is called with a non-null context.
     */
    public static Context getContext() {
        return appContext;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static void setServerUrl(String url) {
        serverUrl = url;
    }
}
