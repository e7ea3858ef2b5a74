/*
 * Stand-in for the JPush client's PushReceiver (cn.jpush.android.service), which no registry
 * serves: it hands the system broadcasts (boot, unlock, packages, network) to the push core.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jiguang.service.ServiceActions;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        ServiceActions.runReceiverTask(context, intent, intent.getAction());
    }
}
