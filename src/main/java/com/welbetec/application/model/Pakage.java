package com.welbetec.application.model;

/** A subscription package of the balance screen. */
public class Pakage {
    public String title;
    public String price;
    public String code;
}
