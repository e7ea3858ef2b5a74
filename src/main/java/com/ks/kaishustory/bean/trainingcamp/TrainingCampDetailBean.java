/*
 * Holds everything the camp detail page shows: the product part, a flag for a preview video, the
 * description layouts kept as untyped objects, and the user's own state as a MyCouseDeatailData.
 * All four are private fields behind plain getters and setters that store and return references
 * without copying.
 */
package com.ks.kaishustory.bean.trainingcamp;

import com.ks.kaishustory.bean.PublicUseBean;

import java.util.List;

/**
 * The detail page of a training camp: the product, the description layouts and the user's state
 * in the camp.
 */
public class TrainingCampDetailBean extends PublicUseBean<TrainingCampDetailBean> {

    private CampProductInfoData campProductInfo;
    /**
     * Only 1 is given a meaning; the unset 0 reads as having no preview video.
     */
    private int hasVideo;// 1 有试看视频
    private List<Object> campLayoutList;// 介绍页的布局，原样交给介绍页
    private MyCouseDeatailData myCoursedetail;

    public CampProductInfoData getCampProductInfo() {
        return campProductInfo;
    }

    public void setCampProductInfo(CampProductInfoData campProductInfo) {
        this.campProductInfo = campProductInfo;
    }

    public int getHasVideo() {
        return hasVideo;
    }

    public void setHasVideo(int hasVideo) {
        this.hasVideo = hasVideo;
    }

    public List<Object> getCampLayoutList() {
        return campLayoutList;
    }

    public void setCampLayoutList(List<Object> campLayoutList) {
        this.campLayoutList = campLayoutList;
    }

    public MyCouseDeatailData getMyCoursedetail() {
        return myCoursedetail;
    }

    public void setMyCoursedetail(MyCouseDeatailData myCoursedetail) {
        this.myCoursedetail = myCoursedetail;
    }
}
