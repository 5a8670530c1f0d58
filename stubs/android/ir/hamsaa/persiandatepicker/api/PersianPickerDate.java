// Stand-in for Persian Date Picker Dialog (ir.hamsaa.persiandatepicker), written for this project:
// one day, held in the platform's ICU Persian calendar, read in its Persian and Gregorian parts.
package ir.hamsaa.persiandatepicker.api;

import android.icu.text.DateFormatSymbols;
import android.icu.util.Calendar;
import android.icu.util.ULocale;

import java.util.GregorianCalendar;

public class PersianPickerDate {

    private static final ULocale PERSIAN = new ULocale("fa_IR@calendar=persian");

    private final Calendar persian = Calendar.getInstance(PERSIAN);

    /** Today. */
    public PersianPickerDate() {
    }

    /** month is 1 (Farvardin) to 12. */
    public PersianPickerDate(int year, int month, int day) {
        persian.clear();
        persian.set(year, month - 1, day);
    }

    public int getPersianYear() {
        return persian.get(Calendar.YEAR);
    }

    public int getPersianMonth() {
        return persian.get(Calendar.MONTH) + 1;
    }

    public int getPersianDay() {
        return persian.get(Calendar.DAY_OF_MONTH);
    }

    public String getPersianMonthName() {
        return monthNames()[persian.get(Calendar.MONTH)];
    }

    public String getPersianDayOfWeekName() {
        return new DateFormatSymbols(persian, PERSIAN).getWeekdays()[persian.get(Calendar.DAY_OF_WEEK)];
    }

    public int getGregorianYear() {
        return gregorian().get(java.util.Calendar.YEAR);
    }

    /** 1 (January) to 12. */
    public int getGregorianMonth() {
        return gregorian().get(java.util.Calendar.MONTH) + 1;
    }

    public int getGregorianDay() {
        return gregorian().get(java.util.Calendar.DAY_OF_MONTH);
    }

    /** The twelve Persian month names, Farvardin first. */
    public String[] monthNames() {
        return new DateFormatSymbols(persian, PERSIAN).getMonths();
    }

    public int getDaysInMonth() {
        return persian.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private java.util.Calendar gregorian() {
        GregorianCalendar gregorian = new GregorianCalendar();
        gregorian.setTimeInMillis(persian.getTimeInMillis());
        return gregorian;
    }
}
