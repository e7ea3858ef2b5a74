/*
 * Plain state for one row of a multi-type comment list: every field has a getter and setter, and
 * none of them checks or converts a value. It carries the same facts as Comment but with
 * camel-case names, long ids and a long create time where Comment has int ids and a String time,
 * so filling a row from a Comment means converting those.
 */
package com.ks.kaishustory.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One row of the multi-type comment list: a comment, a title or a placeholder, told apart by the
 * item type.
 */
public class CommentsCompatible implements Serializable {

    /**
     * Stays 0 until set; which value means a comment, a title or a placeholder row is decided
     * outside this class.
     */
    private int itemType;
    private long commentId;
    private long userId;
    private String nickName;
    /**
     * likeCount and liked are kept apart, so toggling a like has to update both or the shown count
     * and the liked state drift out of step.
     */
    private int likeCount;
    private boolean liked;
    /**
     * Null until set, so code that iterates the attached media must check for null first.
     */
    private List<String> medias;
    /**
     * Each reply's commentIndex and index point at list positions, so they go stale when rows are
     * inserted or removed above them.
     */
    private List<CommentMsgItem> replyList;
    private String comment;
    private String headImgUrl;
    private long createTime;
    private int type;// 1、文字；2、语音
    private int duration;// 语音时长
    private int delStatus;
    private int istop;// 1、置顶
    private int isboutique;// 1、精华
    private boolean currentMsg;// 是否是当前消息的留言
    private boolean sendFaild;// 本地发送失败的留言

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public List<String> getMedias() {
        return medias;
    }

    public void setMedias(List<String> medias) {
        this.medias = medias;
    }

    public List<CommentMsgItem> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<CommentMsgItem> replyList) {
        this.replyList = replyList;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDelStatus() {
        return delStatus;
    }

    public void setDelStatus(int delStatus) {
        this.delStatus = delStatus;
    }

    public int getIstop() {
        return istop;
    }

    public void setIstop(int istop) {
        this.istop = istop;
    }

    public int getIsboutique() {
        return isboutique;
    }

    public void setIsboutique(int isboutique) {
        this.isboutique = isboutique;
    }

    public boolean isCurrentMsg() {
        return currentMsg;
    }

    public void setCurrentMsg(boolean currentMsg) {
        this.currentMsg = currentMsg;
    }

    public boolean isSendFaild() {
        return sendFaild;
    }

    public void setSendFaild(boolean sendFaild) {
        this.sendFaild = sendFaild;
    }
}
