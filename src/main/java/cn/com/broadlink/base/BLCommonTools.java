/*
 * Static helpers for hashing, hex conversion, AES/CBC encryption and decryption, regex checks,
 * leveled logging to the Android log, and URL and host lookups. md5Hex and sha1Hex format their
 * digests through toHex, permutedMd5 reorders the output of md5Bytes, and encryptAesDefault passes
 * a fixed IV to encryptAesZeroPadding. The only shared state is logLevel, which setLogLevel
 * changes and the log methods read on every call. The hashing, cipher and lookup helpers catch
 * their exceptions and return null or an empty string instead of throwing.
 */
package cn.com.broadlink.base;

import android.util.Log;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class BLCommonTools {

    /**
     * Joins the default locale's language and country with a hyphen and lowercases the result,
     * e.g. en and US give "en-us"; an empty country leaves a trailing hyphen such as "en-".
     */
    public static String getLanguageTag() {
        java.util.Locale locale = java.util.Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        StringBuffer languageTag = new StringBuffer();
        languageTag.append(language);
        languageTag.append("-");
        languageTag.append(country);
        return languageTag.toString().toLowerCase();
    }

    public static String md5Hex(String str) {
        // The string is encoded with the platform default charset before hashing.
        return md5Hex(str.getBytes());
    }

    public static String md5Hex(byte[] buff) {
        String s;

        try {
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(buff);
            s = toHex(digest.digest());
        } catch (Exception exception) {
            logException(exception);
            // On failure the exception is logged and an empty string, not null, is returned.
            return "";
        }
        return s;
    }

    public static byte[] md5Bytes(byte[] buff) {
        byte[] b;

        try {
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(buff);
            b = digest.digest();
        } catch (Exception exception) {
            logException(exception);
            // Returns the raw 16-byte digest, or null after logging if the digest cannot be
            // created.
            return null;
        }
        return b;
    }

    public static String sha1Hex(String str) {
        String s;

        try {
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-1");
            digest.update(str.getBytes());
            s = toHex(digest.digest());
        } catch (Exception exception) {
            // Unlike md5Hex, a failure here is not logged; the empty string is the only signal.
            return "";
        }
        return s;
    }

    public static String toHex(byte[] buff) {
        StringBuffer sb = new StringBuffer();
        int i = 0;

        while (i < buff.length) {
            String n = Integer.toHexString(buff[i] & 0xFF); // & 0xFF避免byte转换int时发生符号扩展

            // Single-digit values get a leading zero so every byte takes exactly two characters,
            // e.g. 0x0A becomes "0a", and the output is twice as long as the input.
            if (n.length() < 2)
                sb.append(0);
            sb.append(n);
            i++;
        }
        return sb.toString().toLowerCase();
    }

    public static String a(byte[] buff) { return toHex(buff); }

    public static byte[] hexToBytes(String hex) {
        // Expects pairs of hex digits; integer division drops an odd trailing character, e.g.
        // "0a1" yields the single byte 0x0a, and a non-hex pair makes parseInt throw
        // NumberFormatException.
        byte[] result = new byte[hex.length() / 2];
        int offset = 0;

        for (int i = 0; i < result.length; i++) {
            String pair = hex.substring(offset, offset + 2);

            // parseInt gives 0..255 and the cast keeps the low eight bits, so "ff" becomes byte
            // -1.
            result[i] = (byte) Integer.parseInt(pair, 16);
            offset += 2;
        }
        return result;
    }

    public static byte[] permutedMd5(String input) {
        byte[] data = new byte[16];
        byte[] md5 = md5Bytes(input.getBytes());

        // Output byte j is digest byte perm[j], e.g. data[0] is md5[7]; the table holds each index
        // 0 to 15 exactly once, so the result is a reordering of all 16 digest bytes.
        int[] perm = {
                0x7, 0xC, 0x3, 0x0, 0xb, 0xf, 0x2, 0x4,
                0x5, 0x9, 0xe, 0x1, 0xd, 0xa, 0x8, 0x6};

        for (int j = 0; j < 16; j++) {
            int k = perm[j];

            data[j] = md5[k];
        }
        return data;
    }

    public static byte[] encryptAesZeroPadding(byte[] ivBytes, byte[] keyBytes, String str) {
        try {
            byte[] input = str.getBytes();
            Cipher cipher = Cipher.getInstance("AES/CBC/ZeroBytePadding");
            int blockSize = cipher.getBlockSize();
            int size;

            // Rounds the length up to whole cipher blocks and leaves the extra bytes zero, e.g. 20
            // input bytes with 16-byte blocks give a 32-byte buffer ending in 12 zeros; an exact
            // multiple stays as it is.
            size = ((input.length % blockSize) == 0) ? input.length
                    : input.length + (blockSize - (input.length % blockSize));
            byte[] buff = new byte[size];

            System.arraycopy(input, 0, buff, 0, input.length);
            SecretKeySpec keyspec = new SecretKeySpec(keyBytes, "AES");
            IvParameterSpec ivspec = new IvParameterSpec(ivBytes);
            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
            byte[] encrypted = cipher.doFinal(buff);
            return encrypted;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null is returned for any failure, including a key or IV of the wrong length.
        return null;
    }

    public static byte[] decryptAesZeroPadding(byte[] ivBytes, byte[] keyBytes, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/ZeroBytePadding");
            SecretKeySpec keyspec = new SecretKeySpec(keyBytes, "AES");
            IvParameterSpec ivspec = new IvParameterSpec(ivBytes);

            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);

            // Returns null after printing the stack trace if the transformation is unavailable or
            // the input is not a whole number of blocks.
            byte[] buff = cipher.doFinal(input);
            return buff;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Because the IV never changes between calls, the same key and text always produce the same
     * ciphertext.
     */
    public static byte[] encryptAesDefault(byte[] keyBytes, String text) {
        // fixed IV used by this encryption scheme
        byte[] ivBytes = new byte[] { (byte) 0xEA, (byte) 0xAA, (byte) 0xAA,
                (byte) 0x3A, (byte) 0xBB, (byte) 0x58, (byte) 0x62,
                (byte) 0xA2, (byte) 0x19, (byte) 0x18, (byte) 0xB5,
                (byte) 0x77, (byte) 0x1D, (byte) 0x16, (byte) 0x15,
                (byte) 0xAA };

        return encryptAesZeroPadding(ivBytes, keyBytes, text);
    }

    public static byte[] decryptAesPkcs7(byte[] keyBytes, byte[] ivBytes, byte[] output) {
        // A null ciphertext returns null, the same value as a failed decryption, so callers cannot
        // tell the two apart.
        if (output == null)
            return null;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            SecretKeySpec keyspec = new SecretKeySpec(keyBytes, "AES");
            IvParameterSpec ivspec = new IvParameterSpec(ivBytes);

            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);

            byte[] buff = cipher.doFinal(output);
            return buff;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isEmail(String email) {
        return matches2(
                "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$",
                email);
    }

    public static boolean isDigits(String num) {
        return matches2("[0-9]+", num);
    }

    public static boolean matches2(String regex, String target) {
        // The pattern is compiled on every call, the whole target must match, and a null target
        // throws.
        boolean matches = Pattern.compile(regex).matcher(target).matches();
        return matches;
    }

    /**
     * Threshold read by the log methods: verbose is suppressed at 3 or below, debug at 1 or below
     * and error at 0 or below, so the default of 4 lets all three through.
     */
    private static int logLevel = 4;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void logException(Exception exception) {
        // Written regardless of logLevel, with the stack trace attached.
        Log.e("BROADLINK_LET_SDK_LOG", "Exception: " + exception.toString(), exception);
    }

    public static void a(Exception exception) { logException(exception); }

    public static void logVerbose(String message) {
        if (logLevel <= 3)
            return;
        Log.v("BROADLINK_LET_SDK_LOG", message);
    }

    public static void logDebug(String message) {
        if (logLevel <= 1)
            return;
        Log.d("BROADLINK_LET_SDK_LOG", message);
    }

    public static void f(String message) { logDebug(message); }

    public static void logError(String message) {
        if (logLevel <= 0)
            return;
        Log.e("BROADLINK_LET_SDK_LOG", message);
    }

    public static String getHost2(String uri) {
        try {
            URL url = new URL(uri);
            String host = url.getHost();
            return host;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String resolveHostAddress(String hostname) {
        try {
            // A host name can block on a DNS query, while a literal IP address is returned without
            // a lookup; an unresolvable name gives null.
            InetAddress inetAddress = InetAddress.getByName(hostname);
            String hostAddress = inetAddress.getHostAddress();
            return hostAddress;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return null;
        }
    }
}
