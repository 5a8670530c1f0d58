/*
 * JSON answer of the news and notifications calls: status, message, the page's items, and update
 * and today strings.
 */
package com.welbetec.application.webService.callbacks;

import com.welbetec.application.model.NewsItem;

import java.util.List;

/** One page of news or notifications. */
public class CallbackNews {
    public String status;
    public String message;
    public List<NewsItem> result;
    public String update;
    public String today;
}
