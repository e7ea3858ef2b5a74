package com.ks.kaishustory.event;

/**
 * 功能描述:打卡/作业提交成功事件
 */

public class CommitSuccessEvent {
    /**
     * Content type of the commit; 3 is a homework commit.
     */
    public int contentType;
    /**
     * true when the page goes on to the record, so the card dialog is closed.
     */
    public boolean jumpToRecord;

    /**
     * Both values are stored unchecked; receivers need the pair together to react.
     */
    public CommitSuccessEvent(int contentType, boolean jumpToRecord) {
        this.contentType = contentType;
        this.jumpToRecord = jumpToRecord;
    }
}
