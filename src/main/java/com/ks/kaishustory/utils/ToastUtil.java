/*
 * showMessage and toast are interchangeable short toasts; both go through show, which ToastUtils
 * also calls.
 */
package com.ks.kaishustory.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.ks.kaishustory.KaishuApplication;

/**
 * Short toasts from any thread: each is shown on the main looper; an empty message shows nothing.
 */
public class ToastUtil {

    /**
     * Bound to the main looper at class load, so runnables posted here run on the UI thread
     * whatever thread calls show.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void showMessage(final String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void toast(final String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    static void show(final String msg, final int duration) {
        // Without an application context there is nothing to build the toast from, so the message
        // is dropped.
        if (TextUtils.isEmpty(msg) || KaishuApplication.getContext() == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(KaishuApplication.getContext(), msg, duration).show();
        } else {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(KaishuApplication.getContext(), msg, duration).show();
                }
            });
        }
    }
}
