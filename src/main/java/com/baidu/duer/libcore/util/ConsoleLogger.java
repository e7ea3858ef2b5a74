/*
 * Static wrappers over android.util.Log, one per level from debug to error, each tagging the line
 * with the calling class's simple name; the private constructor keeps it from being instantiated.
 */
package com.baidu.duer.libcore.util;

import android.util.Log;

/**
 * Logcat lines tagged with the simple name of the class that writes them.
 */
public final class ConsoleLogger {

    private ConsoleLogger() {
    }

    public static void printDebugInfo(Class<?> cls, String msg) {
        Log.d(cls.getSimpleName(), msg);
    }

    public static void printInfo(Class<?> cls, String msg) {
        Log.i(cls.getSimpleName(), msg);
    }

    public static void printWarnInfo(Class<?> cls, String msg) {
        Log.w(cls.getSimpleName(), msg);
    }

    public static void printErrorInfo(Class<?> cls, String msg) {
        Log.e(cls.getSimpleName(), msg);
    }

    /**
     * Passes the throwable to Log.e so its stack trace is logged after the message.
     */
    public static void printException(Class<?> cls, String msg, Throwable e) {
        Log.e(cls.getSimpleName(), msg, e);
    }
}
