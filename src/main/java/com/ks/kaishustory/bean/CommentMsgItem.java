package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * A reply under a comment, also used as the target of a new reply. commentIndex is the row of
 * the comment in the list, index the position of the reply in the comment's reply list.
 */
public class CommentMsgItem implements Serializable {

    public int storyId;
    public int storycommentid;
    public int replyid;
    public long replyuserid;
    public String replynickname;
    public String originnickname;
    public String comment;
    public boolean isDelete;// 自己的回复可删除
    /**
     * Positions, not ids: they no longer match once rows or replies are added or removed.
     */
    public int commentIndex;
    public int index;
}
