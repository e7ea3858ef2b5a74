package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * 推送消息跳转数据: which camp comment a message opens.
 */
public class MessageSkipData implements Serializable {

    public String commentId;
    /**
     * The long ids default to 0 until the message fills them.
     */
    public long campId;// 入营id
    public long stageId;// 入营阶段id
    public long contentId;// 内容id
}
