package com.liulishuo.filedownloader.util;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for FileDownloader's path helpers (see FileDownloader): the default save file of a key
 * is its MD5 under the save root; a download is written to "path.temp" until it completes.
 */
public class FileDownloadUtils {

    private static String sDefaultSaveRootPath;

    public static void setDefaultSaveRootPath(String path) {
        sDefaultSaveRootPath = path;
    }

    public static String getDefaultSaveRootPath() {
        if (sDefaultSaveRootPath != null) {
            return sDefaultSaveRootPath;
        }
        File dir = FileDownloadHelper.getAppContext().getExternalCacheDir();
        if (dir == null) {
            dir = FileDownloadHelper.getAppContext().getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    public static String getDefaultSaveFilePath(String url) {
        return new File(getDefaultSaveRootPath(), md5(url)).getAbsolutePath();
    }

    public static String getTempPath(String path) {
        return path + ".temp";
    }

    private static String md5(String s) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(s.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
