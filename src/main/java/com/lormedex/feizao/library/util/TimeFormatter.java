package com.lormedex.feizao.library.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times as text: a duration in two units, or a date in a pattern.
 */
public class TimeFormatter {

    // the style of a duration: seconds and hundredths, minutes and seconds, hours and minutes
    public static final int STYLE_SECOND = 0;
    public static final int STYLE_MINUTE = 1;
    public static final int STYLE_HOUR = 2;

    private static final String DATE_PATTERN = "yyyy-MM-dd";

    /**
     * A duration as two numbers joined by ":", see format(long, int, String).
     */
    public static String format(long millis, int style) {
        return format(millis, style, ":");
    }

    /**
     * A duration (negative counts as 0) as two numbers joined by separator: with STYLE_SECOND
     * seconds and hundredths (4990 ms is "4.99" with "."), with STYLE_MINUTE minutes and seconds,
     * with STYLE_HOUR hours and minutes (10800000 ms is "03:00"). The first number is whole,
     * the second has two digits.
     */
    public static String format(long millis, int style, String separator) {
        millis = Math.max(0, millis);
        long first;
        long second;
        if (style == STYLE_SECOND) {
            first = millis / 1000;
            second = millis % 1000 / 10;
        } else if (style == STYLE_MINUTE) {
            first = millis / 60000;
            second = millis / 1000 % 60;
        } else {
            first = millis / 3600000;
            second = millis / 60000 % 60;
        }
        return String.format(Locale.US, style == STYLE_SECOND ? "%d%s%02d" : "%02d%s%02d", first, separator, second);
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * The day of date as "yyyy-MM-dd", which parse reads back.
     */
    public static String format(Date date) {
        return format(date, DATE_PATTERN);
    }

    public static Date now() {
        return new Date();
    }

    /**
     * The day written by format(Date), or null when text is not one.
     */
    public static Date parse(String text) {
        try {
            return new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    public static boolean isSameDay(Date one, Date other) {
        if (one == null || other == null) {
            return false;
        }
        Calendar a = Calendar.getInstance();
        a.setTime(one);
        Calendar b = Calendar.getInstance();
        b.setTime(other);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
