/*
 * Stand-in for the JPush client's PushService (cn.jpush.android.service), which no registry serves:
 * it hands its start and its intents to the push core (cn.jiguang.service.ServiceActions), and the
 * custom messages the core receives to the app.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.jiguang.core.action.ReportManager;
import cn.jiguang.service.ServiceActions;
import cn.jpush.android.api.JPushInterface;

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

    /**
     * A custom message that the push core received: handed to the app as JPush does, by a
     * broadcast to the receiver that the app registers; its receipt is queued for the report.
     */
    public void onMessage(String message) {
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        intent.addCategory(getPackageName());
        intent.setPackage(getPackageName());
        intent.putExtra(JPushInterface.EXTRA_MESSAGE, message);
        sendBroadcast(intent);
        ReportManager.handleIntent(this, "jpush", intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
