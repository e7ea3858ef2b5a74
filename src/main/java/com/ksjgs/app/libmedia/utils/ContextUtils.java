package com.ksjgs.app.libmedia.utils;

import android.content.Context;

/**
 * Holds the application context for the module's helpers that take none.
 */
public class ContextUtils {

    private static Context sContext;

    public static void init(Context context) {
        // The application context is kept so that the static field holds no activity.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }
}
