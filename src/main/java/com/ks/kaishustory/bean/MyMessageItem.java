package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * 我的消息: a notice, or (动态) a reply to the user's comment, which opens that comment (a course
 * comment by its id).
 */
public class MyMessageItem implements Serializable {

    public String title;
    public String content;
    public String time;
    /**
     * The reply for a 动态 message; a notice leaves it null.
     */
    public CommentMsgItem reply;
    public String commentid;// 课程评论的消息: 打开这条评论
}
