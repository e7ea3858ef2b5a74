package com.ks.kaishustory.bean.accompany;

import com.ks.kaishustory.bean.StoryBean;

import java.io.Serializable;

/**
 * What the publish page needs to post a comment on a course: the course's story.
 */
public class CourseCommentItemData implements Serializable {

    public StoryBean storyInfo;

    /**
     * Keeps the given story as it is; the publish page posts against it.
     */
    public CourseCommentItemData(StoryBean storyInfo) {
        this.storyInfo = storyInfo;
    }
}
