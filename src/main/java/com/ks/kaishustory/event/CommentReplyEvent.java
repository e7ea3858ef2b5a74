/*
 * Carries the comment being replied to and the tapped row view; the constructor stores both as
 * given.
 */
package com.ks.kaishustory.event;

import android.view.View;

import com.ks.kaishustory.bean.CommentMsgItem;

/**
 * 功能描述:评论点击回复事件
 */

public class CommentReplyEvent {
    public CommentMsgItem replyItem;
    /**
     * The row view that was tapped.
     */
    public View itemView;

    public CommentReplyEvent(CommentMsgItem replyItem, View itemView) {
        this.replyItem = replyItem;
        this.itemView = itemView;
    }
}
