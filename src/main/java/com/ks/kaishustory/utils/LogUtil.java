/*
 * Sends log lines to android.util.Log under the tag "kaishustory" or a given tag, and only when
 * BuildConfig.DEBUG is true.
 */
package com.ks.kaishustory.utils;

import android.util.Log;

import com.ks.kaishustory.BuildConfig;

/**
 * Log output under one tag, written only in a debug build.
 */
public class LogUtil {

    private static final String TAG = "kaishustory";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            // String.valueOf lets a null message log as "null" instead of failing.
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    /**
     * The info and warning calls have no tag overload and always use the default tag.
     */
    public static void i(String msg) {
        if (BuildConfig.DEBUG) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        if (BuildConfig.DEBUG) {
            Log.w(TAG, String.valueOf(msg));
        }
    }
}
