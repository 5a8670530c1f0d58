package com.welbetec.application.model;

/** A slide from the server: type "video" plays image as a video, any other type shows image as a picture. */
public class Slide {
    public String type;
    public String image;
    public String desc;
    public String url;
}
