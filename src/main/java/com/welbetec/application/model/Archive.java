package com.welbetec.application.model;

/** One recorded price of an archive item. */
public class Archive {
    public String title;
    public String price;
    public String date;
}
