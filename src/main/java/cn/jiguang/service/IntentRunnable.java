/*
 * Handles one broadcast action on a pool thread once JCoreInterface.init succeeds. Boot, unlock,
 * idle and power-save actions can lead to RTC event dispatches. Package actions update
 * CacheManager, and connectivity and report-history actions can trigger
 * ReportHistoryDispatcher.report. Unless a branch returns early, every action, including ones no
 * branch matches, then reaches ReportManager.handleIntent with the intent's sdktype extra. Any
 * Throwable is caught and logged, so nothing propagates out of run.
 */
package cn.jiguang.service;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.PowerManager;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.core.action.ReportHistoryDispatcher;
import cn.jiguang.core.action.ReportManager;
import cn.jiguang.core.action.RtcEventDispatcher;
import cn.jiguang.data.app.CacheManager;
import cn.jiguang.log.Logger2;
import cn.jiguang.utils.NetworkUtils2;
import cn.jiguang.utils.PackageInfoBuilder;
import cn.jiguang.utils.PackageUtils;

import java.lang.reflect.Method;

final class IntentRunnable implements Runnable {

	final Intent intent;
	final String action;
	final Context context;

	IntentRunnable(Context context, Intent intent, String action) {
		super();
		this.context = context;
		this.intent = intent;
		this.action = action;
	}

	public final void run() {
		try {
			// If init fails, the intent is only logged and no branch runs.
			if (!JCoreInterface.init(context, false)) {
				Logger2.log("ServiceRunner", "onReceive :JCoreInterface init failed");
			} else {
				int delay;
				// Boot and unlock both request an RTC event: unlock passes rtc_delay 0 and boot
				// passes 500.
				if (action.equals("android.intent.action.BOOT_COMPLETED")
						|| action.equals("android.intent.action.USER_PRESENT")) {
					if (action.equals("android.intent.action.USER_PRESENT")) {
						delay = 0;
					} else {
						delay = 500;
					}

					final Bundle rtcOptions = new Bundle();
					rtcOptions.putInt("rtc_delay", delay);
					rtcOptions.putString("rtc", "rtc");
					RtcEventDispatcher.getInstance().dispatch(this.context, "intent.RTC", rtcOptions);
				} else if (action.equals("android.intent.action.PACKAGE_ADDED")
						|| action.equals("android.intent.action.PACKAGE_REMOVED")) {
					final String dataString = this.intent.getDataString();
					if (dataString == null) {
						Logger2.log("ServiceRunner", action + ": Get no data from intent.");
						return;
					}

					// Expects data such as "package:com.example": the 8-character prefix is cut
					// off to leave "com.example", and the length check ensures some name remains.
					if (dataString.trim().length() > 8 && dataString.startsWith("package:")) {
						final String packageName = dataString.substring(8);
						if (action.equals("android.intent.action.PACKAGE_ADDED")) {
							CacheManager.update(context, PackageInfoBuilder.buildInstalled(packageName,
									PackageUtils.parsePackageInfo(PackageUtils.getPackageInfo(context, packageName))));
						} else if (!NetworkUtils2.isAppInstalled(context, packageName)) {
							final String removedInfo = PackageInfoBuilder.buildRemoved(packageName);
							CacheManager.update(context, removedInfo);
						}

						// Both added and removed packages end with this update keyed by the bare
						// package name.
						CacheManager.update(context, packageName);
					} else {
						// Malformed data returns here, so ReportManager.handleIntent is skipped.
						Logger2.log("ServiceRunner",
								"Get wrong data string from intent: " + dataString);
						return;
					}
				} else if (action.equalsIgnoreCase("android.net.conn.CONNECTIVITY_CHANGE")) {
					final NetworkInfo networkInfo = (NetworkInfo) this.intent
							.getParcelableExtra("networkInfo");
					if (networkInfo != null) {
						// Network types 2 and 3 return early, so these events neither dispatch nor
						// reach ReportManager; a missing NetworkInfo returns the same way.
						if (2 != networkInfo.getType() && 3 != networkInfo.getType()) {
							boolean noConnectivity = this.intent.getBooleanExtra("noConnectivity", false);
							// Reuses the broadcast's own extras, so the dispatcher sees them plus
							// connection-state; a missing bundle becomes an empty one.
							Bundle extras = this.intent.getExtras();
							if (extras == null) {
								extras = new Bundle();
							}

							// noConnectivity overrides the NetworkInfo state; CONNECTED also
							// reports history, and states other than CONNECTED or DISCONNECTED
							// leave connection-state unset.
							if (noConnectivity) {
								extras.putBoolean("connection-state", false);
							} else {
								try {
									if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {
										extras.putBoolean("connection-state", true);
										ReportHistoryDispatcher.report(this.context);
									} else if (NetworkInfo.State.DISCONNECTED == networkInfo.getState()) {
										extras.putBoolean("connection-state", false);
									}
								} catch (Throwable stateError) {
									boolean connected = NetworkUtils2.isConnected(this.context);
									extras.putBoolean("connection-state", connected);
									if (connected) {
										ReportHistoryDispatcher.report(this.context);
									}
								}
							}

							RtcEventDispatcher.getInstance().dispatch(this.context,
									"intent.CONNECTIVITY_CHANGE", extras);
						} else {
							return;
						}
					} else {
						return;
					}
				}else if (action.equals("android.os.action.DEVICE_IDLE_MODE_CHANGED") || action.equals("android.os.action.POWER_SAVE_MODE_CHANGED")) {

					// The mode is read reflectively; if the method lookup or the call throws, the
					// exception is swallowed and nothing is dispatched.
					PowerManager powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
					if (powerManager != null) {
						try {
							Class<?> clazz = Class.forName("android.os.PowerManager");
							if (clazz != null) {
								// Holds the idle result or, for the power-save action, the
								// power-save result; only false leads to the RTC dispatch with
								// delay 0.
								boolean isDeviceIdleMode = true;
								if(action.equals("android.os.action.DEVICE_IDLE_MODE_CHANGED")){
									Method method = clazz.getDeclaredMethod("isDeviceIdleMode");
									if(method != null){
										isDeviceIdleMode = (Boolean)method.invoke(powerManager);
									}
								}else if(action.equals("android.os.action.POWER_SAVE_MODE_CHANGED")){
									Method method = clazz.getDeclaredMethod("isPowerSaveMode");
									if(method != null){
										isDeviceIdleMode = (Boolean)method.invoke(powerManager);
									}
								}

								if(!isDeviceIdleMode){
									//执行与开屏启动时间一样的策略
									Bundle rtcOptions2 = new Bundle();
									rtcOptions2.putInt("rtc_delay", 0);
									rtcOptions2.putString("rtc", "rtc");
									RtcEventDispatcher.getInstance().dispatch(this.context, "intent.RTC", rtcOptions2);
								}

							}
						} catch (Throwable ignored) {


						}
					}
				}else if (action.equals("cn.jpush.android.intent.ACTION_REPORT_HISTORY")) {
					ReportHistoryDispatcher.report(this.context);
				}

				// Reached by every action that did not return early; the sdktype extra may be
				// null.
				ReportManager.getInstance();
				ReportManager.handleIntent(this.context, this.intent.getStringExtra("sdktype"), this.intent);
			}
		} catch (Throwable e) {
			Logger2.log("ServiceRunner", "onReceiver error:" + e.getMessage());
		}

	}
}
