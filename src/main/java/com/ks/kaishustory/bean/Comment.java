package com.ks.kaishustory.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One story or special comment with its replies.
 */
public class Comment implements Serializable {

    public int storycommentid;
    public String comment;
    public String headimgurl;
    public String gifthatsurl;// 礼帽
    public String createtime;
    public int type;// 1、文字；2、语音
    public int duration;// 语音时长
    public int delstatus;
    public int istop;// 1、置顶
    public int isboutique;// 1、精华
    public boolean isCurrentMsg;// 是否是当前消息的留言
    public boolean isSendFaild;// 本地发送失败的留言
    public List<CommentMsgItem> replylist;
}
