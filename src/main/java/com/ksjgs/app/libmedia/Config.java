package com.ksjgs.app.libmedia;

import android.content.Context;

import java.io.File;

/**
 * Limits and places of the media module.
 */
public class Config {

    /** A video up to this size (bytes) is uploaded as it is, without compression. */
    public static final long MIN_COMPRESS_SIZE = 10L * 1024 * 1024;

    /**
     * The largest video (bytes) that is passed on for upload: the publish page takes whole decimal
     * megabytes up to 100, so 100,999,999 bytes still pass.
     */
    public static final long MAX_VIDEO_SIZE = 101L * 1000 * 1000 - 1;

    /** A compressed image's longer side, in pixels, and its JPEG quality. */
    public static final int IMAGE_MAX_SIDE = 1280;
    /**
     * JPEG quality on the 0 to 100 scale.
     */
    public static final int IMAGE_QUALITY = 80;

    /**
     * True when a video of this size needs no compression.
     */
    public static boolean getMinCompressValue(long size) {
        // Exactly 10 MiB, which is 10,485,760 bytes, still counts as needing no compression.
        return size <= MIN_COMPRESS_SIZE;
    }

    /**
     * The directory for compressed files waiting for upload (created if missing): "upload" in the
     * external cache dir, or in the internal one when shared storage is not available.
     */
    public static String getUploadSavePath(Context context) {
        File cacheDir = context.getExternalCacheDir();
        // The external cache dir is null when shared storage is not available.
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        File dir = new File(cacheDir, "upload");
        if (!dir.exists()) {
            // mkdirs also creates any missing parent directories.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
