/*
 * Formats and parses dates with SimpleDateFormat in the Chinese locale and the device's default
 * time zone, and derives day strings relative to today. The public helpers funnel into format or
 * getConvertDateTime, so pattern handling lives in one place. The parse helpers that return long
 * map every failure to 0.
 */
package com.valretro.pdaunity.utils.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日期工具。A new SimpleDateFormat is made for every call, since the class is not thread-safe and
 * these methods run on worker threads too. Days are those of the device clock.
 */
public class DateUtils {
    /**
     * 年月日时分秒
     */
    public static final String sDateFormat = "yyyy-MM-dd HH:mm:ss";
    /**
     * 月日时分，用于集包时间等短显示
     */
    public static final String monthDayHour = "MM-dd HH:mm";

    private static final String DAY_FORMAT = "yyyy-MM-dd";

    /**
     * 毫秒时间戳，用作请求日志的时间标识
     */
    public static long getMillis(Date date) {
        return date.getTime();
    }

    /**
     * 按 pattern 格式化日期
     */
    public static String format(Date date, String pattern) {
        // The time zone is the device default, so the same Date can print differently after a zone
        // change. A null date throws here, unlike in getSimpleStringFormat.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 按 pattern 格式化日期
     */
    public static String getDateStringFormat(String pattern, Date date) {
        return format(date, pattern);
    }

    /**
     * 时间戳按 pattern 格式化
     */
    public static String getDateForTimeStamp(long timeStamp, String pattern) {
        return format(new Date(timeStamp), pattern);
    }

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    public static String getDateTime(Date date) {
        return format(date, sDateFormat);
    }

    /**
     * 时间戳转 yyyy-MM-dd HH:mm:ss
     */
    public static String getDateTime(long timeStamp) {
        return getDateForTimeStamp(timeStamp, sDateFormat);
    }

    /**
     * yyyy-MM-dd HH:mm:ss, or "" for a null date.
     */
    public static String getSimpleStringFormat(Date date) {
        return date == null ? "" : format(date, sDateFormat);
    }

    /**
     * 当前日期 yyyy-MM-dd
     */
    public static String getNowDaySimpleStringFormat() {
        return format(new Date(), DAY_FORMAT);
    }

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getNowTimeSimpleStringFormat() {
        return format(new Date(), sDateFormat);
    }

    /**
     * The day that lies the given number of days from today, as yyyy-MM-dd: 0 is today, -10 ten
     * days ago, 1 tomorrow. The text compares in date order, which the clean-up queries rely on.
     */
    public static String getMoutianMD(int days) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add carries over month and year boundaries, e.g. -10 on the 5th of a month
        // lands in the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        // The current time of day is carried along, but the day pattern drops it.
        return format(calendar.getTime(), DAY_FORMAT);
    }

    /**
     * The given day and the days before it, count days in all, newest first, e.g. 15 gives today
     * back to 14 days ago.
     */
    public static List<String> getBeforeDate(Date date, String pattern, int count) {
        List<String> list = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The first entry is the given day itself. A count of 0 or less gives an empty list, and a
        // count of 1 gives only that day.
        for (int i = 0; i < count; i++) {
            list.add(format(calendar.getTime(), pattern));
            // Stepping back one day at a time leaves month and year changes to Calendar.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        return list;
    }

    /**
     * Parses text with pattern; null when the text is empty or does not match.
     */
    public static Date getConvertDateTime(String text, String pattern) {
        // Empty text returns null before a formatter is built.
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            // parse reads from the start of the text and ignores anything after the match, so a
            // day string followed by extra text still parses. The default lenient mode also rolls
            // out-of-range fields over, so month 13 becomes the next year's first month.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Milliseconds of a "yyyy-MM-dd HH:mm:ss" text; 0 when it does not parse. SystemClockUtils
     * takes 0 as "no server time yet".
     */
    public static long getLong(String text) {
        return getLong(text, sDateFormat);
    }

    /**
     * Milliseconds of a text in pattern; 0 when it does not parse.
     */
    public static long getLong(String text, String pattern) {
        Date date = getConvertDateTime(text, pattern);
        // 0 is both the failure value and the epoch instant, so a caller cannot tell a failed
        // parse from that instant.
        return date == null ? 0 : date.getTime();
    }
}
