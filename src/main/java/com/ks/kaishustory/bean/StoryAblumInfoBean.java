/*
 * The album and its storylist are exposed separately through accessors; either field stays null
 * when the data leaves it out, so callers should check both.
 */
package com.ks.kaishustory.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 新用户专辑: an album and its stories.
 */
public class StoryAblumInfoBean implements Serializable {

    private AblumBean album;
    private List<StoryBean> storylist;

    public AblumBean getAlbum() {
        return album;
    }

    public void setAlbum(AblumBean album) {
        this.album = album;
    }

    public List<StoryBean> getStorylist() {
        return storylist;
    }

    public void setStorylist(List<StoryBean> storylist) {
        this.storylist = storylist;
    }
}
