/*
 * Stand-in for the JPush client's PushService (cn.jpush.android.service), which no registry serves:
 * it hands its start and its intents to the push core (cn.jiguang.service.ServiceActions).
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.jiguang.service.ServiceActions;

public class PushService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        ServiceActions.runPushServiceTask(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // a restart by the system brings no intent: the service just reconnects
        if (intent != null && intent.getAction() != null) {
            ServiceActions.runPushIntentTask(this, intent);
        } else {
            ServiceActions.runPushTask(this);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
