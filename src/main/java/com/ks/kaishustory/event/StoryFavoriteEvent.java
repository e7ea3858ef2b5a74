package com.ks.kaishustory.event;

import com.ks.kaishustory.bean.StoryBean;

/**
 * 功能描述:故事收藏变化事件
 */

public class StoryFavoriteEvent {
    /**
     * The story whose favourite state changed, kept by reference and not copied.
     */
    public StoryBean storyBean;
    /**
     * true when the favourite was removed, false when it was added.
     */
    public boolean isCancel;

    public StoryFavoriteEvent(StoryBean storyBean, boolean isCancel) {
        this.storyBean = storyBean;
        this.isCancel = isCancel;
    }
}
