/*
 * Loads the icon font from assets once and keeps it for every later call.
 */
package com.ks.kaishustory.utils;

import android.graphics.Typeface;

import com.ks.kaishustory.KaishuApplication;

/**
 * 图标字体 (assets/iconfont.ttf)：R.string 里的图标字符用它显示。读不到时用系统字体。
 */
public class IconFontUtil {

    private static final String FONT_ASSET = "iconfont.ttf";
    private static Typeface sIconTypeface;

    public static synchronized Typeface getIconTypeface() {
        if (sIconTypeface == null) {
            try {
                sIconTypeface = Typeface.createFromAsset(KaishuApplication.getContext().getAssets(), FONT_ASSET);
            } catch (RuntimeException e) {
                // A failed load caches the system default, so the load is not retried while the
                // process lives.
                sIconTypeface = Typeface.DEFAULT;
            }
        }
        return sIconTypeface;
    }
}
