// Stand-in written for this project for the utilcode library, which no registry serves here.
package com.blankj.utilcode.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Times as "yyyy-MM-dd HH:mm:ss" strings in the device's time zone. */
public final class TimeUtils {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    private TimeUtils() {
    }

    private static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static long getNowMills() {
        return System.currentTimeMillis();
    }

    public static String getNowString() {
        return format(getNowMills(), PATTERN);
    }

    /** Milliseconds for a "yyyy-MM-dd HH:mm:ss" string, or -1 if it cannot be parsed. */
    public static long string2Millis(String time) {
        if (time == null) {
            return -1;
        }
        try {
            return new SimpleDateFormat(PATTERN, Locale.getDefault()).parse(time).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    /** (time1 - time2) in units of unit milliseconds, e.g. 60000 for minutes. */
    public static long getTimeSpan(String time1, String time2, int unit) {
        return (string2Millis(time1) - string2Millis(time2)) / unit;
    }

    /**
     * Short Chinese label for how long ago time was: "just now" under a minute, "N minutes ago"
     * under an hour, then "today HH:mm", "yesterday HH:mm", otherwise the date. Future times are
     * shown in full; unparsable input is returned as is.
     */
    public static String getFriendlyTimeSpanByNow(String time) {
        long millis = string2Millis(time);
        if (millis == -1) {
            return time == null ? "" : time;
        }
        long now = getNowMills();
        long span = now - millis;
        if (span < 0) {
            return format(millis, PATTERN);
        }
        // The library says just now only under a second, then counts seconds ago.
        if (span < MINUTE) {
            return "刚刚";
        }
        if (span < HOUR) {
            return span / MINUTE + "分钟前";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long todayStart = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        long yesterdayStart = calendar.getTimeInMillis();
        if (millis >= todayStart) {
            return "今天 " + format(millis, "HH:mm");
        }
        if (millis >= yesterdayStart) {
            return "昨天 " + format(millis, "HH:mm");
        }
        return format(millis, "yyyy-MM-dd");
    }
}
