package com.ks.kaishustory.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ks.kaishustory.KaishuApplication;

/**
 * The kind of the connected network.
 */
public class NetUtils {

    /**
     * True when the connected network is a mobile (cellular) one.
     */
    public static boolean isMobile() {
        NetworkInfo info = activeNetwork(KaishuApplication.getContext());
        // False on Wi-Fi, on any other type, or with no connected network.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Returns null for a null context or a missing ConnectivityManager; callers treat that as no
     * network. NetworkUtils shares this helper.
     */
    static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
