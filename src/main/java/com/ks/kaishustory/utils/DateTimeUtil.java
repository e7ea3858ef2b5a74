package com.ks.kaishustory.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date checks and formatting of epoch-millisecond times, in the device's time zone.
 */
public class DateTimeUtil {

    /**
     * True when the time falls on today's date.
     */
    public static boolean isSameDay(long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        // Both year and day of year must match, so the same date a year apart is not today.
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    public static String formatTimeStameToYMDHS(long time, String format) {
        // format is a SimpleDateFormat pattern; an invalid pattern throws
        // IllegalArgumentException.
        return new SimpleDateFormat(format, Locale.CHINA).format(new Date(time));
    }
}
