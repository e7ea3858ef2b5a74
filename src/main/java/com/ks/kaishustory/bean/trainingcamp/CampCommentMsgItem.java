package com.ks.kaishustory.bean.trainingcamp;

import java.io.Serializable;

/**
 * A comment or reply under a camp post, also used as the target of a new reply. index is its
 * position in the post's reply list.
 */
public class CampCommentMsgItem implements Serializable {

    public int commentId;
    public int replyId;
    public int commentType;// 1 点评
    public long userId;
    public long replyUserId;
    public String nickname;
    public String originNickname;
    public String headImgUrl;
    public String comment;
    public String voiceUrl;
    public int voiceSeconds;
    public long createTime;
    public String createTimeStr;
    public long replyCreateTime;
    public boolean isReply;
    public boolean isSystem;// 系统消息
    public boolean isDelete;// 自己的回复可删除
    /**
     * A position in the post's replyList. Refresh it after a reply is added or deleted, or it
     * points at the wrong row.
     */
    public int index;
}
