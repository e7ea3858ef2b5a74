/*
 * Stand-in for com.atopom.cityselector.util.DeviceUtil (city-selector library, not served by any
 * registry): only the unit conversion the app calls.
 */
package com.atopom.cityselector.util;

import android.content.Context;

public class DeviceUtil {

    /** dp to px with the display density, rounded. */
    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
