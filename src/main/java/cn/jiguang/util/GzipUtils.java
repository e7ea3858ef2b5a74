/*
 * Compresses and decompresses whole byte arrays in memory in the gzip format, passing null or
 * empty input back untouched. Each call builds and closes its own streams in a finally block, so
 * calls share no state.
 */
package cn.jiguang.util;

import cn.jiguang.common.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 压缩工具类。
 */
public final class GzipUtils {

    /**
     * 使用 gzip 进行压缩
     */
    public static byte[] compress(byte[] data) throws IOException {
      // Null and zero-length input come back as the very same reference, so empty data never gains
      // a gzip header.
      if ((data == null) || (data.length == 0)) {
        return data;
      }
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      OutputStream gzip = null;
      try {
        gzip = new GZIPOutputStream(baos);
        gzip.write(data);
        // Closing the gzip stream writes the remaining deflated data and the gzip trailer into
        // baos; reading baos before this would give truncated output.
        gzip.close();
        return baos.toByteArray();
      } finally {
        IoUtils.closeQuietly(baos);
        IoUtils.closeQuietly(gzip);
      }
    }
    
    public static byte[] decompress(byte[] data) throws IOException {
        if ((data == null) || (data.length == 0)) {
            return data;
        }
        ByteArrayOutputStream resultSteam = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        GZIPInputStream gis = null;
        try {
            // The constructor reads the gzip header at once, so input that is not gzip fails here
            // with an IOException, which propagates after the finally block runs.
            gis = new GZIPInputStream(in);
            byte[] buffer = new byte[256];
            int n;
            // Copies up to 256 bytes per read until read returns -1 at the end of the stream.
            while ((n = gis.read(buffer)) >= 0) {
                resultSteam.write(buffer, 0 , n);
            }
            return resultSteam.toByteArray();
        } finally {
            IoUtils.closeQuietly(resultSteam);
            IoUtils.closeQuietly((Closeable) in);
            IoUtils.closeQuietly((Closeable) gis);
        }
    }
}
