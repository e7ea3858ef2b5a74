/*
 * Hands service, boot, broadcast and push work to the shared ThreadManager pool, so each task runs
 * off the caller's thread; every method builds one task and returns without waiting for it.
 */
package cn.jiguang.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import cn.jiguang.util.ThreadManager;
import cn.jpush.android.service.PushService;

public final class ServiceActions {
	public static void runServiceTask(Service service) {
		// The task gets the application context alongside the service itself, while the push tasks
		// below receive only the PushService.
		final Context applicationContext = service.getApplicationContext();

		ThreadManager.getInstance().executePool(new ServiceTask(applicationContext, service));
	}

	public static void runBootTask(Context context) {
		final Context applicationContext = context.getApplicationContext();
		ThreadManager.getInstance().executePool(new BootTask(applicationContext));
	}

	public static void runReceiverTask(Context context, Intent intent, String action) {
		// Converting to the application context keeps the caller's own context, such as a
		// receiver's, from being held by the queued task.
		final Context applicationContext = context.getApplicationContext();

		ThreadManager.getInstance().executePool(new IntentRunnable(applicationContext, intent, action));
	}

	public static void runPushServiceTask(PushService service) {
		ThreadManager.getInstance().executePool(new PushServiceTask(service));
	}

	public static void runPushIntentTask(PushService service, Intent intent) {
		ThreadManager.getInstance().executePool(new PushIntentTask(service, intent));
	}

	public static void runPushTask(PushService service) {
		ThreadManager.getInstance().executePool(new PushTask(service));
	}

}
