/*
 * Plain holder for one page of the image slider: a description, an image URL and a link URL, each
 * read and written through its own getter and setter with no checks.
 */
package com.welbetec.application.model;

/** One page of the image slider. */
public class SliderItem {
    private String description;
    private String imageUrl;
    private String linkUrl;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
