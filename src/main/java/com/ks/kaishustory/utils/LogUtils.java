package com.ks.kaishustory.utils;

import android.util.Log;

import com.ks.kaishustory.BuildConfig;

/**
 * Debug log whose switch callers read first (isDebug) before building a long message.
 */
public class LogUtils {

    /**
     * This field is not final, so it can be switched at run time. It starts as the build's debug
     * flag.
     */
    public static boolean isDebug = BuildConfig.DEBUG;

    private static final String TAG = "kaishustory";

    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }
}
