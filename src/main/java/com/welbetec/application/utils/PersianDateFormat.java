package com.welbetec.application.utils;

import java.util.Locale;

/**
 * Writes a PersianDate by a pattern: Y is the year, m the month and d the day (both two digits);
 * every other character is copied as it is. "Y/m/d" gives for example 1405/09/26.
 */
public class PersianDateFormat {

    private final String pattern;

    public PersianDateFormat(String pattern) {
        this.pattern = pattern;
    }

    public String format(PersianDate date) {
        StringBuilder out = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == 'Y') {
                out.append(date.getShYear());
            } else if (c == 'm') {
                out.append(String.format(Locale.US, "%02d", date.getShMonth()));
            } else if (c == 'd') {
                out.append(String.format(Locale.US, "%02d", date.getShDay()));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
