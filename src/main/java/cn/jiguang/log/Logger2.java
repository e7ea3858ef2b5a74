package cn.jiguang.log;

import android.util.Log;

/**
 * Log front of the push core: debug lines only while debug mode is on, warnings always.
 */
public final class Logger2 {

    /**
     * volatile, so a setDebug on one thread is seen by logging on the others.
     */
    private static volatile boolean debug = false;

    private Logger2() {
    }

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static void log(String tag, String msg) {
        if (debug) {
            Log.d("JIGUANG-" + tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        // Warnings ignore the debug switch.
        Log.w("JIGUANG-" + tag, msg);
    }
}
