package com.welbetec.application.model;

/** A news item or notification; the feed ticker uses only id, title and url. */
public class NewsItem {
    public int id;
    public String title;
    public String url;
    public String date;
    public String fulldate;
    public String category;
    public String image;
    public String content;
    public String copyright;
}
