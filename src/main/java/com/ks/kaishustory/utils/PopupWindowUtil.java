/*
 * Changes the alpha and dim flag of the whole activity window, plus an optional overlay view; a
 * later call with alpha 1 is what restores them.
 */
package com.ks.kaishustory.utils;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * 弹出窗口时把后面的页面压暗。
 */
public class PopupWindowUtil {

    /**
     * alpha 1 为正常，越小越暗；maskView 是盖在页面上的遮罩 (可为 null)，正常时隐藏。
     */
    public static void darkenBackground(Activity activity, View maskView, float alpha) {
        if (activity == null) {
            return;
        }
        // The window's params are changed and then written back with setAttributes, which is what
        // makes the new alpha take effect.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        // Any alpha below 1, such as 0.5, sets FLAG_DIM_BEHIND and shows the mask; an alpha of 1
        // or more clears the flag and hides the mask.
        if (alpha < 1f) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(lp);
        if (maskView != null) {
            maskView.setVisibility(alpha < 1f ? View.VISIBLE : View.GONE);
        }
    }
}
