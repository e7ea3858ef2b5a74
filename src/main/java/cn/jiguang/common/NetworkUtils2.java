package cn.jiguang.common;

import java.security.MessageDigest;

public final class NetworkUtils2 {

    private NetworkUtils2() {
    }

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits; null if the digest fails.
     */
    public static String digest(String text) {
        try {
            // A null text throws inside the try, so it also yields null.
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Each byte gives two hex digits, high nibble first. The mask drops the sign
                // extension, so byte -1 gives "ff".
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
