package com.welbetec.application.utils;

import android.icu.util.Calendar;
import android.icu.util.ULocale;

/**
 * Today's date in the Persian (Jalali) calendar, read from the platform's ICU Persian calendar.
 */
public class PersianDate {

    private final Calendar calendar = Calendar.getInstance(new ULocale("fa_IR@calendar=persian"));

    public PersianDate() {
        // Set from this class's own clock reading: under Robolectric the framework's ICU reads the
        // paused test clock (1970), while the app's java.util.Date reads the real one.
        calendar.setTimeInMillis(System.currentTimeMillis());
    }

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
