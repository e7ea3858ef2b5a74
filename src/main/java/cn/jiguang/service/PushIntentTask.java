package cn.jiguang.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.jiguang.log.Logger2;
import cn.jpush.android.service.PushService;

/**
 * Acts on the events that RtcEventDispatcher sends to the push service.
 */
final class PushIntentTask implements Runnable {

    private final PushService service;
    private final Intent intent;

    PushIntentTask(PushService service, Intent intent) {
        this.service = service;
        this.intent = intent;
    }

    @Override
    public void run() {
        String action = intent.getAction();
        // Actions must match the event names given to RtcEventDispatcher.
        if ("intent.RTC".equals(action)) {
            // the connection check waits rtc_delay ms, off the pool so that it is not held
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A missing rtc_delay means 0, so the task is posted at once, still via the
                    // main looper.
                    ServiceActions.runPushTask(service);
                }
            }, intent.getIntExtra("rtc_delay", 0));
        } else if ("intent.CONNECTIVITY_CHANGE".equals(action)) {
            // A missing connection-state extra counts as lost, and no push task runs.
            if (intent.getBooleanExtra("connection-state", false)) {
                ServiceActions.runPushTask(service);
            } else {
                Logger2.log("PushIntentTask", "network lost");
            }
        } else {
            Logger2.log("PushIntentTask", "ignored action: " + action);
        }
    }
}
