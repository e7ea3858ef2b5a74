/*
 * Reports whether a fragment or activity is still live enough for image loading. A fragment must
 * be added, and the activity must be neither finishing nor destroyed; null gives false.
 */
package com.ks.kaishustory.pages.photopicker.utils;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * 页面还在不在：已销毁或正在关闭的页面不再加载图片。
 */
public class AndroidLifecycleUtils {

    public static boolean canLoadImage(Fragment fragment) {
        if (fragment == null || !fragment.isAdded()) {
            return false;
        }
        return canLoadImage(fragment.getActivity());
    }

    public static boolean canLoadImage(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
