/*
 * Parses "yyyy-MM-dd" text into a Date and turns a parse failure into an unchecked
 * IllegalArgumentException.
 */
package com.dorsanix.client.component.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtils {

    private DateUtils() {
    }

    /**
     * "yyyy-MM-dd" 转 Date
     */
    public static Date getDate(String date) {
        try {
            // A new formatter is made per call because SimpleDateFormat is not thread-safe.
            // Parsing is lenient, so an overflowing day rolls into the next month.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date);
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad date: " + date, e);
        }
    }
}
