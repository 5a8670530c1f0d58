package com.welbetec.application.utils;

import java.util.Locale;

public class FormatHelper {

    /** Groups the digits of a whole number in thousands: "2799120" gives "2,799,120". */
    public static String numberFormatter(String number) {
        return String.format(Locale.US, "%,d", Long.parseLong(number));
    }
}
