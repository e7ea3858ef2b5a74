/*
 * Stand-in for com.happy.lyrics.utils.TimeUtils (lyrics library, not served by any registry):
 * the time formatting the app calls.
 */
package com.happy.lyrics.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static final String dateFormatYMDDOT = "yyyy.MM.dd";
    public static final String dateFormatDD = "dd";

    /** Formats a time in milliseconds since the epoch; "" for a bad pattern. */
    public static String getStringByFormat(long milliseconds, String format) {
        try {
            return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(milliseconds));
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** A duration in milliseconds as mm:ss. */
    public static String parseString(long msec) {
        long totalSeconds = Math.max(0, msec) / 1000;
        return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }
}
