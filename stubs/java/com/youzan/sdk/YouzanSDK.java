package com.youzan.sdk;

import android.content.Context;

/**
 * Stand-in for the Youzan shop SDK's init (com.youzan.sdk): keeps the client id. The shop pages
 * are plain web pages in YouzanBrowser.
 */
public class YouzanSDK {

    private static String sClientId;

    public static void init(Context context, String clientId) {
        sClientId = clientId;
    }
}
