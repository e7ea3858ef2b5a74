/*
 * Shows short toasts from any calling thread by posting the work to the main looper; it has only
 * static use.
 */
package com.baidu.duer.libcore.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtil {

    private ToastUtil() {
    }

    /**
     * Shows a short toast from any thread; a null context shows nothing.
     */
    public static void toastWarnning(final Context context, final String msg) {
        if (context == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The toast is built with the application context when the post runs, not at the
                // moment of the call.
                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
