package com.ks.kaishustory.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times shown on comments: recent ones relative to now, older ones as a date.
 */
public class DateUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static String formatCommentTime(long time) {
        long diff = System.currentTimeMillis() - time;
        // Future times give a negative difference, which also shows "刚刚".
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            // Truncated: 150000 ms gives "2分钟前".
            return diff / MINUTE + "分钟前";
        }
        if (diff < DAY) {
            return diff / HOUR + "小时前";
        }
        // Between 24 and 48 hours counts as "昨天" by elapsed time, not by calendar date.
        if (diff < 2 * DAY) {
            return "昨天";
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        // 今年的只显示月日
        String pattern = then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR) ? "MM-dd" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}
