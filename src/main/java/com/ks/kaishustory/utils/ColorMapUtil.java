/*
 * Color conversion, exposed as an enum singleton through INSTANCE.
 */
package com.ks.kaishustory.utils;

import android.graphics.Color;

/**
 * 颜色换算。
 */
public enum ColorMapUtil {
    INSTANCE;

    /**
     * 给颜色换上透明度：fraction 0 全透明，1 不透明 (超出范围的取边界)。
     */
    public int getColorWithAlpha(float fraction, int color) {
        float f = Math.max(0f, Math.min(1f, fraction));
        // Example: fraction 0.5 gives alpha round(127.5) = 128. The input color's own alpha is
        // discarded.
        return Color.argb(Math.round(f * 255), Color.red(color), Color.green(color), Color.blue(color));
    }
}
