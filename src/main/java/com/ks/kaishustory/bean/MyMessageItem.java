package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * 我的消息: a notice, or (动态) a reply to the user's comment, which opens that comment.
 */
public class MyMessageItem implements Serializable {

    public String title;
    public String content;
    public String time;
    public CommentMsgItem reply;
}
