package com.ks.kaishustory.utils;

import android.content.Context;

import com.ks.kaishustory.KaishuApplication;

import java.io.File;

/**
 * Folders of the app's own files.
 */
public class StorageUtils {

    /**
     * The folder for files the app downloads itself (such as a new version's apk), on the external
     * files area when there is one, else the internal one; created when missing.
     */
    public static String getKSDownFolderPath() {
        Context context = KaishuApplication.getContext();
        File base = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, and the internal
        // files folder is used then.
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, "ksdown");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The path ends with a separator, so a file name can be appended directly.
        return dir.getAbsolutePath() + File.separator;
    }
}
