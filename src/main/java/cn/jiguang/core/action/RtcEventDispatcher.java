package cn.jiguang.core.action;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jiguang.log.Logger2;
import cn.jpush.android.service.PushService;

/**
 * Hands connection events (screen on, boot, network change) to the push service as its start
 * intents; the service's PushIntentTask acts on them.
 */
public final class RtcEventDispatcher {

    private static final RtcEventDispatcher instance = new RtcEventDispatcher();

    private RtcEventDispatcher() {
    }

    public static RtcEventDispatcher getInstance() {
        return instance;
    }

    public void dispatch(Context context, String event, Bundle extras) {
        // The event becomes the intent action that PushIntentTask switches on. Extras such as
        // rtc_delay ride along.
        Intent intent = new Intent(context, PushService.class);
        intent.setAction(event);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // A refused start is logged and not thrown, so this event is lost and not retried.
        try {
            context.startService(intent);
        } catch (Throwable e) {
            // e.g. a background start refused by the system
            Logger2.warn("RtcEventDispatcher", event + " not delivered: " + e.getMessage());
        }
    }
}
