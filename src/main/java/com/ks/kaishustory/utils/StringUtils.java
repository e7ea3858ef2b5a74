/*
 * Null-safe checks and locale-fixed formatting.
 */
package com.ks.kaishustory.utils;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * String checks and formatting used by the pages.
 */
public class StringUtils {

    // 中国大陆手机号：1 开头的 11 位数字
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isMobilestr(String str) {
        // Surrounding spaces are trimmed first, so " 13900000000 " passes; null gives false.
        return str != null && MOBILE.matcher(str.trim()).matches();
    }

    public static String format(String format, Object... args) {
        // The fixed locale keeps digits and separators the same on every device.
        return String.format(Locale.CHINA, format, args);
    }
}
