package com.welbetec.application.webService.callbacks;

import com.welbetec.application.model.NewsItem;

/** Details of one news item or notification: its url and content. */
public class CallbackNewsInfo {
    public String status;
    public String message;
    public NewsItem result;
}
