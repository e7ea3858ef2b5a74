/*
 * Music tag bean holding a title, a cover image URL read from the JSON key cover_url, and a
 * selected flag.
 */
package com.baidu.duer.smartmate.music.bean;

import com.google.gson.annotations.SerializedName;

public class Tag {
    @SerializedName("cover_url")
    private String coverUrl;

    private String title;

    /**
     * selected has no key mapping and stays false when the JSON lacks a selected key.
     */
    private boolean selected;

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
