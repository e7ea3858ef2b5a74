package com.ks.kaishustory.utils;

import android.widget.Toast;

/**
 * Toast of the first-install guide pages.
 */
public class KSToast {

    public static void showToast(String msg) {
        ToastUtil.show(msg, Toast.LENGTH_SHORT);
    }
}
