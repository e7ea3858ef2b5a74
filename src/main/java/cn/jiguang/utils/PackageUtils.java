package cn.jiguang.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class PackageUtils {

    private PackageUtils() {
    }

    /**
     * @return null when the package is not installed
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            // Flags 0: no extra info is requested beyond what parsePackageInfo reads.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Version and install times of a package; empty for null.
     */
    public static JSONObject parsePackageInfo(PackageInfo info) {
        JSONObject result = new JSONObject();
        if (info == null) {
            return result;
        }
        try {
            // versionName may be null, and JSONObject.put with a null value removes the key, so
            // "ver" is then absent.
            result.put("ver", info.versionName);
            result.put("code", info.versionCode);
            // Both times are ms since the epoch.
            result.put("install_time", info.firstInstallTime);
            result.put("update_time", info.lastUpdateTime);
        } catch (JSONException ignored) {
            // keys are fixed strings: put does not fail here
        }
        return result;
    }
}
