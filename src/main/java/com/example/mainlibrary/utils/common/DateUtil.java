/*
 * Formats millisecond timestamps as date or date-time text in three fixed patterns, and compares
 * two dates; each format call builds its own SimpleDateFormat.
 */
package com.example.mainlibrary.utils.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具，时间都是毫秒数
 */
public class DateUtil {

    /**
     * 1 when a is later than b, 0 when equal, -1 when earlier.
     */
    public static int compare(Date a, Date b) {
        return a.compareTo(b);
    }

    /** 2017-03-08 */
    public static String getDateStr(long ms) {
        return format("yyyy-MM-dd", ms);
    }

    /** 2017-03-08 14:30 */
    public static String getDateTimeStr(long ms) {
        return format("yyyy-MM-dd HH:mm", ms);
    }

    /** 2017-03-08 14:30:05 */
    public static String getDateToString(long ms) {
        return format("yyyy-MM-dd HH:mm:ss", ms);
    }

    private static String format(String pattern, long ms) {
        // A new SimpleDateFormat per call, because the class is not thread-safe; the device's
        // default time zone applies.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ms));
    }
}
