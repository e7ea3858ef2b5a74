/*
 * Stand-in for ASimpleCache (org.afinal.simplecache, not served by any registry): a small file
 * cache of strings, one file per key under the app's cache directory, with an optional lifetime.
 */
package org.afinal.simplecache;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ACache {

    private static final Map<String, ACache> sInstances = new HashMap<>();

    private final File mCacheDir;

    private ACache(File cacheDir) {
        mCacheDir = cacheDir;
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public static ACache getACache(Context ctx) {
        return get(new File(ctx.getCacheDir(), "ACache"));
    }

    private static synchronized ACache get(File cacheDir) {
        String path = cacheDir.getAbsolutePath();
        ACache cache = sInstances.get(path);
        if (cache == null) {
            cache = new ACache(cacheDir);
            sInstances.put(path, cache);
        }
        return cache;
    }

    /** Keeps the value until it is removed. */
    public void put(String key, String value) {
        put(key, value, -1);
    }

    /** Keeps the value for saveTime seconds (a negative time keeps it for good). */
    public synchronized void put(String key, String value, int saveTime) {
        if (key == null || value == null) {
            return;
        }
        long expiry = saveTime < 0 ? -1 : System.currentTimeMillis() + saveTime * 1000L;
        File file = fileOf(key);
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new FileOutputStream(file));
            out.writeUTF(key);
            out.writeLong(expiry);
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            file.delete();
        } finally {
            close(out);
        }
    }

    /** The value, or null when absent or expired (an expired entry is deleted). */
    public synchronized String getAsString(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        DataInputStream in = null;
        boolean expired = false;
        try {
            in = new DataInputStream(new FileInputStream(file));
            if (!key.equals(in.readUTF())) {
                return null;
            }
            long expiry = in.readLong();
            if (expiry >= 0 && System.currentTimeMillis() > expiry) {
                expired = true;
                return null;
            }
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            int read;
            while ((read = in.read(data, n, data.length - n)) > 0) {
                n += read;
            }
            return new String(data, 0, n, "UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
            if (expired) {
                file.delete();
            }
        }
    }

    private File fileOf(String key) {
        return new File(mCacheDir, String.valueOf(key.hashCode()));
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
