/*
 * Describes one of the user's recorded readings for the works list, with the recording's link and
 * length and its like and play counts; the fields are private and reached through plain getters
 * and setters.
 */
package com.ks.kaishustory.bean.bandu;

import java.io.Serializable;

/**
 * 我的作品: each item also carries the user's total number of works.
 */
public class WorksItemData implements Serializable {

    /**
     * Not a count of this item: a page of 3 items for a user with 40 works carries 40 on all 3.
     */
    private int totalcount;
    private String worksid;
    private String worksname;// 读的故事
    private String iconurl;
    private String voiceurl;// 录音
    private int duration;// 秒
    /**
     * Stored apart from islike, so a local like or unlike has to change both fields to keep them
     * in step.
     */
    private int likecount;
    private boolean islike;// 自己是否点过赞
    private int playcount;
    /**
     * Kept as text from the answer; nothing here parses it into a time.
     */
    private String createtime;

    public int getTotalcount() {
        return totalcount;
    }

    public void setTotalcount(int totalcount) {
        this.totalcount = totalcount;
    }

    public String getWorksid() {
        return worksid;
    }

    public void setWorksid(String worksid) {
        this.worksid = worksid;
    }

    public String getWorksname() {
        return worksname;
    }

    public void setWorksname(String worksname) {
        this.worksname = worksname;
    }

    public String getIconurl() {
        return iconurl;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public String getVoiceurl() {
        return voiceurl;
    }

    public void setVoiceurl(String voiceurl) {
        this.voiceurl = voiceurl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getLikecount() {
        return likecount;
    }

    public void setLikecount(int likecount) {
        this.likecount = likecount;
    }

    public boolean isIslike() {
        return islike;
    }

    public void setIslike(boolean islike) {
        this.islike = islike;
    }

    public int getPlaycount() {
        return playcount;
    }

    public void setPlaycount(int playcount) {
        this.playcount = playcount;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
}
