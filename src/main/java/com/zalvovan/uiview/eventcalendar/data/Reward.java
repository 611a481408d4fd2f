/*
 * Holds one reward's code, title, thumbnail URL and received flag exactly as set. No field is
 * checked or derived, and with no constructor declared every field starts null or false until a
 * setter runs.
 */
package com.zalvovan.uiview.eventcalendar.data;

/**
 * One reward of a quest or winners event.
 */
public class Reward {
    private String code;
    private boolean received;
    private String thumbnailImageUrl;
    private String title;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isReceived() {
        return received;
    }

    public void setReceived(boolean received) {
        this.received = received;
    }

    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    public void setThumbnailImageUrl(String thumbnailImageUrl) {
        this.thumbnailImageUrl = thumbnailImageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
