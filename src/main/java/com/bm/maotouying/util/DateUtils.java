/*
 * Formats a Date as yyyy-MM-dd and parses trimmed yyyy-MM-dd HH:mm:ss text, returning the current
 * time when parsing fails; each call builds its own formatter.
 */
package com.bm.maotouying.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    public static String dateToString(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    public static Date stringToDate(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s.trim());
        } catch (ParseException e) {
            return new Date();
        }
    }
}
