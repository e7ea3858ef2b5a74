/*
 * Wraps a channel's story list behind a getter and setter; the list is stored and handed back by
 * reference, never copied.
 */
package com.ks.kaishustory.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A channel with its stories.
 */
public class ChannelListBean implements Serializable {

    private List<StoryBean> storyList;

    public List<StoryBean> getStoryList() {
        return storyList;
    }

    public void setStoryList(List<StoryBean> storyList) {
        this.storyList = storyList;
    }
}
