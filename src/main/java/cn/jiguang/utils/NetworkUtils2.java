/*
 * Two Android queries: whether a package is installed, asked of the PackageManager, and whether
 * the active network is connected.
 */
package cn.jiguang.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils2 {

    private NetworkUtils2() {
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0: only presence matters. A missing package throws NameNotFoundException,
            // which is answered with false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // No active network gives null, which counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
