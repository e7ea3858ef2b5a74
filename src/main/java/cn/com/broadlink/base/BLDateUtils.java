/*
 * Reads the current hour (0-23) and minute from the default-time-zone Calendar, creating a new
 * Calendar on each call.
 */
package cn.com.broadlink.base;

import android.annotation.SuppressLint;

import java.util.Calendar;

@SuppressLint("SimpleDateFormat")
public class BLDateUtils {

    public final static int getCurrentHour() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        return hour;
    }

    public final static int getCurrentMinute() {
        int minute = Calendar.getInstance().get(Calendar.MINUTE);
        return minute;
    }
}
