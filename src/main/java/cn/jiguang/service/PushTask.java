package cn.jiguang.service;

import android.content.Context;
import android.net.Uri;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.core.account.AccountInfo;
import cn.jiguang.log.Logger2;
import cn.jiguang.net.HttpResponse;
import cn.jiguang.net.HttpUtils;
import cn.jiguang.utils.NetworkUtils2;
import cn.jpush.android.service.PushService;

import org.json.JSONObject;

/**
 * Keeps this install known to the push server (from the core's server setting): registers it once
 * for a uid, then sends a heartbeat. Offline or without a server nothing is sent.
 */
final class PushTask implements Runnable {

    private static final String TAG = "PushTask";
    private final PushService service;

    PushTask(PushService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Context context = service.getApplicationContext();
        String server = JCoreInterface.getServerUrl();
        if (server == null || !NetworkUtils2.isConnected(context)) {
            return;
        }
        long uid = AccountInfo.getUid(context);
        if (uid == 0) {
            uid = register(context, server);
            if (uid == 0) {
                return;
            }
        }
        HttpResponse response = HttpUtils.httpGet(context, server + "/heartbeat?uid=" + uid);
        if (!response.isSuccess()) {
            Logger2.warn(TAG, "heartbeat failed: " + response.getStatusCode());
        }
    }

    private static long register(Context context, String server) {
        String certificate;
        int sdkVersion;
        try {
            certificate = Protocol.getCerTificate();
            sdkVersion = Protocol.GetSdkVersion();
        } catch (UnsatisfiedLinkError e) {
            // jcore121 did not load (Protocol only printed that): no registration without it
            Logger2.warn(TAG, "jcore121 not loaded: " + e.getMessage());
            return 0;
        }
        HttpResponse response = HttpUtils.httpGet(context, server + "/register?pkg="
                + Uri.encode(context.getPackageName()) + "&sdk=" + sdkVersion
                + "&cert=" + Uri.encode(certificate));
        if (!response.isSuccess()) {
            Logger2.warn(TAG, "register failed: " + response.getStatusCode());
            return 0;
        }
        try {
            long uid = new JSONObject(response.getBody()).getLong("uid");
            AccountInfo.setUid(context, uid);
            return uid;
        } catch (Exception e) {
            Logger2.warn(TAG, "register answer unreadable: " + e.getMessage());
            return 0;
        }
    }
}
