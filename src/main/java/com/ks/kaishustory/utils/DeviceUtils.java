package com.ks.kaishustory.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;

import com.ks.kaishustory.KaishuApplication;

/**
 * Facts about the device and the installed app.
 */
public class DeviceUtils {

    public static int dp2px(float dp) {
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, so 28
        // px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Where the view's top sits on the screen, in pixels.
     */
    public static int getViewHeight(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Index 1 is the y coordinate.
        return location[1];
    }

    public static String getDeviceBrand() {
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        // Gives 0 when the package info cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The version name with a leading V, e.g. "V5.6.0"; empty when unknown.
     */
    public static String getVersionNameWithV() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : "V" + info.versionName;
    }

    private static PackageInfo getPackageInfo() {
        Context context = KaishuApplication.getContext();
        // There is no context before the application is set up. Callers then get 0 or "".
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
