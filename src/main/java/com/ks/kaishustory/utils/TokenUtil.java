/*
 * Keeps the device id, token and session code in static fields backed by SPUtils, and loads each
 * from storage only while its cached copy is empty.
 */
package com.ks.kaishustory.utils;

import android.text.TextUtils;

/**
 * 类描述：账号信息
 */
public class TokenUtil {
	private static String deviceid;
	private static String token;
	
	public static String getDeviceid() {
		// An empty cache is reloaded on every call, so a value that was never stored keeps reading
		// "" from storage.
		if (TextUtils.isEmpty(deviceid)) {
			deviceid = (String) SPUtils.get(SPUtils.DEVICEID, "");
            return deviceid;
		}
		return deviceid;
	}
	
	public static void putDeviceid(String deviceid) {
		TokenUtil.deviceid = deviceid;
		// putDeviceid(null) clears the cache, but SPUtils.put ignores null, so the next get
		// reloads the old stored value; token and session code behave the same way.
		SPUtils.put(SPUtils.DEVICEID, deviceid);
	}
	
	public static String getToken() {
		if (TextUtils.isEmpty(token)) {
			token = (String) SPUtils.get(SPUtils.TOKEN, "");
            return token;
		}
		return token;
	}
	
	public static void putToken(String token) {
		TokenUtil.token = token;
		SPUtils.put(SPUtils.TOKEN, token);
	}
	
	private static String sessioncode;
	
	public static String getSessioncode() {
		if (TextUtils.isEmpty(sessioncode)) {
			sessioncode = (String) SPUtils.get(SPUtils.SESSIONCODE, "");
            return sessioncode;
		}
		return sessioncode;
	}
	
	public static void putSessioncode(String sessioncode) {
		TokenUtil.sessioncode = sessioncode;
		SPUtils.put(SPUtils.SESSIONCODE, sessioncode);
	}

}
