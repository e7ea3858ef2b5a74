/*
 * Writes a debug message to Android's Log under the given tag.
 */
package com.ksjgs.app.libmedia.utils;

import android.util.Log;

public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
