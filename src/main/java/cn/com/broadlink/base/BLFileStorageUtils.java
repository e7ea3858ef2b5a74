/*
 * Chooses a cache root, derives four subdirectories from it and stores them in public static
 * fields that the path helpers read. initDirectories must run first, or getScriptPath and
 * getJsPath build paths that start with "null".
 */
package cn.com.broadlink.base;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class BLFileStorageUtils {

    public static String scriptDir;
    public static String tempDir;
    public static String uiDir;
    public static String irCodeDir;

    private BLFileStorageUtils() {
    }

    public static String getScriptPath(String name) {
        return scriptDir + File.separator + name + ".script";
    }

    public static String getJsPath(String name) {
        return scriptDir + File.separator + name + ".js";
    }

    public static void initDirectories(Context context, String cacheDir) {
        String cacheDirPath = null;
        // A null or empty cacheDir falls back to the app cache, external when storage is mounted
        // and getExternalCacheDir is non-null, otherwise internal, with "let" appended.
        if (cacheDir == null || cacheDir.equals("")) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

                if (context.getExternalCacheDir() != null) {
                    cacheDirPath = context.getExternalCacheDir().toString();
                } else {
                    cacheDirPath = context.getCacheDir().toString();
                }
            } else {
                cacheDirPath = context.getCacheDir()
                        .toString();
            }
            cacheDirPath = cacheDirPath + File.separator + "let";
        } else {
            cacheDirPath = cacheDir;
        }

        // All four folders sit directly under the root, e.g. root /x gives /x/script, /x/ui,
        // /x/temp and /x/ircode; mkdirs results are ignored, so a folder that cannot be created is
        // not reported.
        scriptDir = cacheDirPath + File.separator + "script";
        uiDir = cacheDirPath + File.separator + "ui";
        tempDir = cacheDirPath + File.separator + "temp";
        irCodeDir = cacheDirPath + File.separator + "ircode";
        (new File(scriptDir)).mkdirs();
        (new File(uiDir)).mkdirs();
        (new File(tempDir)).mkdirs();
        (new File(irCodeDir)).mkdirs();
    }
}
