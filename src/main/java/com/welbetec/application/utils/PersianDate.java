package com.welbetec.application.utils;

import android.icu.util.Calendar;
import android.icu.util.ULocale;

/**
 * Today's date in the Persian (Jalali) calendar, read from the platform's ICU Persian calendar.
 */
public class PersianDate {

    private final Calendar calendar = Calendar.getInstance(new ULocale("fa_IR@calendar=persian"));

    public int getShYear() {
        return calendar.get(Calendar.YEAR);
    }

    /** 1 (Farvardin) to 12. */
    public int getShMonth() {
        return calendar.get(Calendar.MONTH) + 1;
    }

    public int getShDay() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }
}
