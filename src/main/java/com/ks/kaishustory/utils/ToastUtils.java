package com.ks.kaishustory.utils;

import android.widget.Toast;

/**
 * Toasts of the robot and camp pages, with the fixed messages they share.
 */
public class ToastUtils {

    public static void showToast(String msg) {
        // All of these go through ToastUtil.show, so empty messages and background threads are
        // handled there.
        ToastUtil.show(msg, Toast.LENGTH_SHORT);
    }

    public static void show(String msg) {
        ToastUtil.show(msg, Toast.LENGTH_SHORT);
    }

    public static void showLoadFailNet() {
        showToast("网络不给力，请稍后重试");
    }

    public static void showFavoriteOk() {
        showToast("收藏成功");
    }

    public static void showFavoriteRemoved() {
        showToast("已取消收藏");
    }
}
