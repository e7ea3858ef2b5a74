package com.liulishuo.filedownloader.util;

import android.content.Context;

import okhttp3.OkHttpClient;

/**
 * Stand-in for FileDownloader's helper (see FileDownloader): holds the app context and lets the app
 * supply the OkHttp client the downloads use.
 */
public class FileDownloadHelper {

    private static Context sAppContext;

    public interface OkHttpClientCustomMaker {
        OkHttpClient customMake();
    }

    public static void holdContext(Context context) {
        sAppContext = context;
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
