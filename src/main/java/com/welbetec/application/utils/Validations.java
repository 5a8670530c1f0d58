package com.welbetec.application.utils;

public class Validations {

    /**
     * An Iranian mobile number: 9 and nine more digits, after 0, 98, +98, 0098 or nothing, for
     * example 09121234567, +989121234567, 00989121234567 or 9121234567.
     */
    public static boolean isPhoneValid(String phone) {
        return phone.matches("(0|98|\\+98|0098)?9\\d{9}");
    }
}
