/*
 * Carries the chat start parameters as plain serializable properties, which SobotApi completes and
 * passes to the chat page as an intent extra.
 */
package com.sobot.chat.api.model;

import java.io.Serializable;

/**
 * Stand-in for Sobot's chat start parameters (com.sobot.chat.api.model): app key, user and the
 * consulted goods. See SobotApi.
 */
public class Information implements Serializable {

    private String appkey;
    private String uid;
    private String uname;
    private String realname;
    private String face;
    private String visitTitle;
    private ConsultingContent consultingContent;

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getVisitTitle() {
        return visitTitle;
    }

    public void setVisitTitle(String visitTitle) {
        this.visitTitle = visitTitle;
    }

    public ConsultingContent getConsultingContent() {
        return consultingContent;
    }

    public void setConsultingContent(ConsultingContent consultingContent) {
        this.consultingContent = consultingContent;
    }
}
