/*
 * Formats and parses dates in two fixed patterns. Each pattern is held in a ThreadLocal so that
 * every thread gets its own SimpleDateFormat, which is not safe to share across threads.
 */
package com.lannenex.mati_kyc_sdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date formatter class
 */
public class DateFormatter {

    private DateFormatter() {

    }

    private static ThreadLocal<SimpleDateFormat> sDateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            // The Z is a quoted literal, not a zone field, so the offset comes only from the GMT
            // setting below: output is year-month-day, T, time with milliseconds, then Z.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            return dateFormat;
        }
    };

    public static String format(Date date) {
        return sDateFormat.get().format(date);
    }

    /**
     * Throws ParseException when the text does not begin with this pattern.
     */
    public static Date parse(String dateStr) throws ParseException {
        return sDateFormat.get().parse(dateStr);
    }

    private static ThreadLocal<SimpleDateFormat> sDateFormatShort = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            // No time zone is set, so this pattern uses the device's default zone, with English
            // month abbreviations.
            return new SimpleDateFormat("MMM dd, yyyy", Locale.US);
        }
    };

    public static String formatShort(Date date) {
        return sDateFormatShort.get().format(date);
    }

    public static Date parseShort(String dateStr) throws ParseException {
        return sDateFormatShort.get().parse(dateStr);
    }
}
