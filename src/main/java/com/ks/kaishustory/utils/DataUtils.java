package com.ks.kaishustory.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 锁屏上的时间与日期。
 */
public class DataUtils {

    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /** 现在的时刻，如 "08:05" */
    public static String getDayOfTime() {
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date());
    }

    /** 今天，如 "3月8日 星期五" */
    public static String getDay() {
        Calendar c = Calendar.getInstance();
        // MONTH counts from 0 and DAY_OF_WEEK from 1 for Sunday, hence +1 and -1. WEEK starts on
        // Sunday.
        return (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日 " + WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
