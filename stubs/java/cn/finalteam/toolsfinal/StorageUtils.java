/*
 * Stand-in for ToolsFinal's StorageUtils (cn.finalteam.toolsfinal, not served by any registry):
 * picks the app's cache directory.
 */
package cn.finalteam.toolsfinal;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

    /**
     * The app's cache directory (external when asked for and mounted, else internal) with dirName
     * under it, created if missing.
     */
    public static File getCacheDirectory(Context context, boolean preferExternal, String dirName) {
        File base = null;
        if (preferExternal && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = context.getExternalCacheDir();
        }
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = dirName == null ? base : new File(base, dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
