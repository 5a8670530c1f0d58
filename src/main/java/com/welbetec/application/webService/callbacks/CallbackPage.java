package com.welbetec.application.webService.callbacks;

import com.welbetec.application.model.Slide;

import java.util.List;

public class CallbackPage {
    public String status;
    public String message;
    public Page result;

    /** A page: its title, date, HTML content and images. */
    public static class Page {
        public String title;
        public String time;
        public String content;
        public List<Slide> images;
    }
}
