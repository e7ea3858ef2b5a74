package com.ks.kaishustory.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A downloaded audio file gets a scrambled copy "name.ks" (its bytes masked) beside it; the plain
 * file stays, since the download status and the player read that path. "name.dec" is the unmasked
 * copy a player may make; both go when the story is deleted.
 */
public class Mp3EncoderDecoder {

    public static final String ENCODE_SUFFIX = ".ks";
    public static final String DECODE_SUFFIX = ".dec";

    /**
     * Every byte is XORed with this one value. Applying mask twice gives back the original bytes.
     */
    private static final byte MASK = (byte) 0x5A;

    /**
     * The suffix is appended to the whole path: "a.mp3" becomes "a.mp3.ks".
     */
    public static File getEncodeFile(File file) {
        return new File(file.getPath() + ENCODE_SUFFIX);
    }

    public static File getDecodeFile(File file) {
        return new File(file.getPath() + DECODE_SUFFIX);
    }

    /**
     * Writes the scrambled copy on a background thread; a missing file is left alone.
     */
    public static void EncodeAsync(final String path) {
        if (path == null) {
            return;
        }
        // Each call starts its own thread. The caller gets no result, and a failure is only
        // logged.
        new Thread() {
            @Override
            public void run() {
                File file = new File(path);
                if (!file.exists()) {
                    return;
                }
                File encoded = getEncodeFile(file);
                try {
                    mask(file, encoded);
                } catch (IOException e) {
                    LogUtil.e("encode failed " + e);
                    // A partly written copy is removed, so no truncated .ks file is left behind.
                    encoded.delete();
                }
            }
        }.start();
    }

    public static boolean deleteEncodeFile(File file) {
        // Returns false when no such file exists.
        return getEncodeFile(file).delete();
    }

    public static boolean deleteDecodeFile(File file) {
        return getDecodeFile(file).delete();
    }

    private static void mask(File from, File to) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(from));
        // FileOutputStream replaces an existing copy instead of appending to it.
        OutputStream out = new BufferedOutputStream(new FileOutputStream(to));
        try {
            int b;
            while ((b = in.read()) != -1) {
                out.write(b ^ MASK);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
