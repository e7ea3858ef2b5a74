package com.liulishuo.filedownloader.util;

import android.util.Log;

/**
 * Stand-in for FileDownloader's log switch (see FileDownloader): task events go to logcat while
 * NEED_LOG is on.
 */
public class FileDownloadLog {

    public static boolean NEED_LOG = false;

    public static void d(String msg) {
        if (NEED_LOG) {
            Log.d("FileDownloader", msg);
        }
    }
}
