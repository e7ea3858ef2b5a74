package com.ks.kaishustory.event;

import com.ks.kaishustory.bean.trainingcamp.CampCommentMsgItem;

/**
 * 功能描述:训练营评论点击回复事件
 */

public class CampCommentReplayEvent {
    /**
     * The reply that was tapped; null leaves no reply target.
     */
    public CampCommentMsgItem replyItem;
    /**
     * Adapter position of the comment the reply belongs to.
     */
    public int position;

    /**
     * Both values are stored as given: replyItem is not copied and position is not range-checked.
     */
    public CampCommentReplayEvent(CampCommentMsgItem replyItem, int position) {
        this.replyItem = replyItem;
        this.position = position;
    }
}
