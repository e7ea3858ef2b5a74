/*
 * Stand-in for TwinklingRefreshLayout's DensityUtil (com.lcodecore.tkrefreshlayout, not served by
 * any registry).
 */
package com.lcodecore.tkrefreshlayout.utils;

import android.content.Context;

public class DensityUtil {

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
