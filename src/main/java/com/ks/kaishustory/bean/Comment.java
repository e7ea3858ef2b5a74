package com.ks.kaishustory.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One story or special comment with its replies.
 */
public class Comment implements Serializable {

    public int storycommentid;
    public long userid;// 发表人
    public String nickname;
    public String comment;// 文字；语音时为语音的地址
    public String headimgurl;
    public String gifthatsurl;// 礼帽
    public String createtime;
    public int type;// 1、文字；2、语音；3、图片；4、视频
    public List<String> medias;// 语音、图片或视频的地址
    /**
     * Only meaningful for voice comments, type 2.
     */
    public int duration;// 语音时长
    public int delstatus;// 1、自己的，可删除
    public int istop;// 1、置顶
    public int isboutique;// 1、精华
    public boolean isCurrentMsg;// 是否是当前消息的留言
    public boolean isSendFaild;// 本地发送失败的留言
    public int likecount;// 点赞数
    public boolean islike;// 自己是否点过赞
    /**
     * May be null when a comment has no replies; check before iterating.
     */
    public List<CommentMsgItem> replylist;
}
