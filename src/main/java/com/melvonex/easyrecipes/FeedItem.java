package com.melvonex.easyrecipes;

/** A recommended recipe of the old home page: title, image, recipe id and cooking time. */
public class FeedItem {
    /**
     * All four fields stay null until their setter runs, and they are shown as given.
     */
    private String title, thumbnail, id, duration;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
