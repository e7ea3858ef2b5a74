/*
 * Groups what one load of the comment list yields: the story the comments belong to, the rows, the
 * total count and whether another page exists. It implements neither Serializable nor Parcelable,
 * unlike the beans around it, so it cannot be put into a Bundle as it is.
 */
package com.ks.kaishustory.bean;

import java.util.List;

/**
 * One loaded page of the multi-type comment list, ready for display.
 */
public class CommentsCompatibleViewModule {

    private StoryBean storyInfo;
    private List<CommentsCompatible> commonList;
    private int totalCount;
    private boolean more;

    public StoryBean getStoryInfo() {
        return storyInfo;
    }

    public void setStoryInfo(StoryBean storyInfo) {
        this.storyInfo = storyInfo;
    }

    public List<CommentsCompatible> getCommonList() {
        return commonList;
    }

    public void setCommonList(List<CommentsCompatible> commonList) {
        this.commonList = commonList;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public boolean isMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }
}
