/*
 * Holds the consulted-goods card as plain serializable properties, carried inside Information to
 * the chat page, which shows four of them as text.
 */
package com.sobot.chat.api.model;

import java.io.Serializable;

/**
 * Stand-in for Sobot's consulted-goods card (com.sobot.chat.api.model), shown at the top of the
 * chat page. See SobotApi.
 */
public class ConsultingContent implements Serializable {

    private String sobotGoodsTitle;
    private String sobotGoodsImgUrl;
    private String sobotGoodsFromUrl;
    private String sobotGoodsDescribe;
    private String sobotGoodsLable;

    public String getSobotGoodsTitle() {
        return sobotGoodsTitle;
    }

    public void setSobotGoodsTitle(String sobotGoodsTitle) {
        this.sobotGoodsTitle = sobotGoodsTitle;
    }

    public void setSobotGoodsImgUrl(String sobotGoodsImgUrl) {
        this.sobotGoodsImgUrl = sobotGoodsImgUrl;
    }

    public String getSobotGoodsFromUrl() {
        return sobotGoodsFromUrl;
    }

    public void setSobotGoodsFromUrl(String sobotGoodsFromUrl) {
        this.sobotGoodsFromUrl = sobotGoodsFromUrl;
    }

    public String getSobotGoodsDescribe() {
        return sobotGoodsDescribe;
    }

    public void setSobotGoodsDescribe(String sobotGoodsDescribe) {
        this.sobotGoodsDescribe = sobotGoodsDescribe;
    }

    public String getSobotGoodsLable() {
        return sobotGoodsLable;
    }

    public void setSobotGoodsLable(String sobotGoodsLable) {
        this.sobotGoodsLable = sobotGoodsLable;
    }
}
