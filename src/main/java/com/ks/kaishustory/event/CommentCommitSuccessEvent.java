package com.ks.kaishustory.event;

import com.ks.kaishustory.bean.Comment;

/**
 * 功能描述:评论发布成功事件
 */

public class CommentCommitSuccessEvent {
    /**
     * The comment as the server stored it.
     */
    public Comment mStoryComment;

    /**
     * Keeps the passed reference as is; null is not rejected.
     */
    public CommentCommitSuccessEvent(Comment mStoryComment) {
        this.mStoryComment = mStoryComment;
    }
}
