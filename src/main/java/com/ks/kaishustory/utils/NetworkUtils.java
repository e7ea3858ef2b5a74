/*
 * Delegates to NetUtils.activeNetwork, so a null context, an absent connectivity service or no
 * active network all give false.
 */
package com.ks.kaishustory.utils;

import android.content.Context;
import android.net.NetworkInfo;

/**
 * Whether any network is connected.
 */
public class NetworkUtils {

    public static boolean isNetworkAvaliable(Context context) {
        NetworkInfo info = NetUtils.activeNetwork(context);
        return info != null && info.isConnected();
    }
}
