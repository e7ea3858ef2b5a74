package com.ks.kaishustory.event;

import com.ks.kaishustory.bean.StoryBean;

/**
 * 功能描述:删除一个下载内容事件
 */

public class DeleteOneStory {
    /**
     * The deleted story; null when the sender does not name it.
     */
    public StoryBean alreadyDeleteStory;

    /**
     * This form leaves alreadyDeleteStory null, so receivers cannot tell which story went.
     */
    public DeleteOneStory() {
    }

    public DeleteOneStory(StoryBean alreadyDeleteStory) {
        this.alreadyDeleteStory = alreadyDeleteStory;
    }
}
