package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * Who received a gift card.
 */
public class LingquRecordBean implements Serializable {
    /**
     * userid is a String; compare with equals when matching receivers.
     */
    public String userid;
    public String nickname;
    public String headimgurl;
    public String receivetime;// 领取时间
}
