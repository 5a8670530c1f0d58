package com.welbetec.application.webService.callbacks;

import com.welbetec.application.model.NewsItem;

import java.util.List;

/** Answer of getStatus. user 0 means the token is unknown; download_link is "" unless an update exists. */
public class CallbackStatus {
    public String status;
    public String message;
    public int user;
    public int loop;
    public int secbalance;
    public int count_not;
    public String shop_name;
    public String shop_logo;
    public String persian_date;
    public String latin_date;
    public String current_clock;
    public String download_link;
    public String download_text;
    public List<NewsItem> feed;
}
