package cn.jiguang.service;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.core.account.AccountInfo;
import cn.jiguang.core.action.ReportHistoryDispatcher;
import cn.jiguang.log.Logger2;
import cn.jiguang.net.HttpResponse;
import cn.jiguang.net.HttpUtils;
import cn.jiguang.utils.NetworkUtils2;
import cn.jpush.android.service.PushService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps this install known to the push server (from the core's server setting): registers it once
 * for a uid, then sends a heartbeat, whose answer brings the messages queued for this install (each
 * handed to the push service) and the delay of the next heartbeat. Offline or without a server
 * nothing is sent.
 */
final class PushTask implements Runnable {

    private static final String TAG = "PushTask";
    /** Heartbeat delay when the server names none. */
    private static final long HEARTBEAT_MS = 290 * 1000;
    /** Counts the heartbeat schedules: only the latest one runs. */
    private static final AtomicInteger heartbeats = new AtomicInteger();
    private final PushService service;

    PushTask(PushService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Context context = service.getApplicationContext();
        String server = JCoreInterface.getServerUrl();
        // Returns without scheduling a heartbeat, so the chain stops until something runs the task
        // again.
        if (server == null || !NetworkUtils2.isConnected(context)) {
            return;
        }
        long uid = AccountInfo.getUid(context);
        // A failed registration also ends this run without scheduling a heartbeat.
        if (uid == 0) {
            uid = register(context, server);
            if (uid == 0) {
                return;
            }
        }
        HttpResponse response = HttpUtils.httpGet(context, server + "/heartbeat?uid=" + uid);
        if (!response.isSuccess()) {
            Logger2.warn(TAG, "heartbeat failed: " + response.getStatusCode());
            // A failed heartbeat retries after the default 290 s rather than ending the chain.
            scheduleHeartbeat(HEARTBEAT_MS);
            return;
        }
        long interval = HEARTBEAT_MS;
        try {
            JSONObject answer = new JSONObject(response.getBody());
            JSONArray msgs = answer.optJSONArray("msgs");
            for (int i = 0; msgs != null && i < msgs.length(); i++) {
                // A malformed entry throws and ends the loop. Earlier messages are already
                // delivered, and the interval stays at the default.
                service.onMessage(msgs.getJSONObject(i).optString("message"));
            }
            // The interval is in ms, as postDelayed takes it. When it is absent, 290000 stays.
            interval = answer.optLong("interval", interval);
        } catch (JSONException e) {
            Logger2.warn(TAG, "heartbeat answer unreadable: " + e.getMessage());
        }
        // connected: what piled up (and the receipts of the messages) goes now
        ReportHistoryDispatcher.report(context);
        scheduleHeartbeat(interval);
    }

    /** The next heartbeat after interval ms; a later schedule replaces an earlier one. */
    private void scheduleHeartbeat(long interval) {
        // Each schedule takes a new turn. A pending earlier one then sees a newer count and does
        // nothing: with turns 1 and 2 both pending, only turn 2 runs.
        final int turn = heartbeats.incrementAndGet();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (turn == heartbeats.get()) {
                    ServiceActions.runPushTask(service);
                }
            }
        }, interval);
    }

    private static long register(Context context, String server) {
        String certificate;
        int sdkVersion;
        try {
            // Only UnsatisfiedLinkError is caught here; any other failure of these calls reaches
            // the caller.
            certificate = Protocol.getCerTificate();
            sdkVersion = Protocol.GetSdkVersion();
        } catch (UnsatisfiedLinkError e) {
            // jcore121 did not load (Protocol only printed that): no registration without it
            Logger2.warn(TAG, "jcore121 not loaded: " + e.getMessage());
            return 0;
        }
        // Package name and certificate are url-encoded. The sdk version is a number and needs no
        // encoding.
        HttpResponse response = HttpUtils.httpGet(context, server + "/register?pkg="
                + Uri.encode(context.getPackageName()) + "&sdk=" + sdkVersion
                + "&cert=" + Uri.encode(certificate));
        if (!response.isSuccess()) {
            Logger2.warn(TAG, "register failed: " + response.getStatusCode());
            return 0;
        }
        try {
            // A missing or non-numeric uid throws, so nothing is stored and 0 comes back.
            long uid = new JSONObject(response.getBody()).getLong("uid");
            // Stored before returning, so later runs skip registration.
            AccountInfo.setUid(context, uid);
            return uid;
        } catch (Exception e) {
            Logger2.warn(TAG, "register answer unreadable: " + e.getMessage());
            return 0;
        }
    }
}
