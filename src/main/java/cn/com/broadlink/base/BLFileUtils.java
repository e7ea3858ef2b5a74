package cn.com.broadlink.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * File helpers for the downloaded IR code files.
 */
public final class BLFileUtils {

    private BLFileUtils() {
    }

    /**
     * The file key that a code URL carries in its mkey parameter, or null.
     */
    public static String a(String url) {
        int pos = url.indexOf("mkey=");
        // Only the first "mkey=" is checked. It must follow '?' or '&', so "?amkey=1&mkey=2" gives
        // null.
        if (pos <= 0 || (url.charAt(pos - 1) != '?' && url.charAt(pos - 1) != '&')) {
            return null;
        }
        int end = url.indexOf('&', pos);
        return url.substring(pos + 5, end == -1 ? url.length() : end);
    }

    /**
     * The local file name of a code URL: the MD5 of the URL, so each URL has its own file.
     */
    public static String b(String url) {
        return BLCommonTools.md5Hex(url);
    }

    /**
     * The file's text, or null when it cannot be read.
     */
    public static String e(String path) {
        File file = new File(path);
        // The buffer is sized from the length at call time. A missing file throws
        // FileNotFoundException and the method returns null. Bytes added later are not read.
        byte[] data = new byte[(int) file.length()];
        try {
            FileInputStream in = new FileInputStream(file);
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) != -1) {
                off += n;
            }
            in.close();
            return new String(data, 0, off, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
