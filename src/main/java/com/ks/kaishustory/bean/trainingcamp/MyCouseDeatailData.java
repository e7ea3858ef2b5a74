/*
 * Plain holder for one user's state in a camp, made of four independent parts, each a Serializable
 * nested class. Every getter and setter returns or stores the given reference as is, without
 * copying. Nothing here fills the parts in: each stays null until its setter is called, and inside
 * each part the int and long fields read 0 and the booleans read false until set.
 * TrainingCampDetailBean carries an instance of this class as its myCoursedetail.
 */
package com.ks.kaishustory.bean.trainingcamp;

import java.io.Serializable;
import java.util.List;

/**
 * The user's state in a camp: stage and role, today's clock-in, study progress and the
 * enrolment ceremony.
 */
public class MyCouseDeatailData implements Serializable {

    /**
     * Null until setCampStageUser is called, like the other three parts, so a caller reading the
     * stage or role through it needs a null check first.
     */
    private CampStageUserBean campStageUser;
    private SignInfoBean signInfo;
    private CampStageCourseInfoBean campStageCourseInfo;
    private StageCremonyInfoBean stageCremonyInfo;

    /**
     * Returns the stored object itself, so changes made to it show in this bean as well.
     */
    public CampStageUserBean getCampStageUser() {
        return campStageUser;
    }

    public void setCampStageUser(CampStageUserBean campStageUser) {
        this.campStageUser = campStageUser;
    }

    public SignInfoBean getSignInfo() {
        return signInfo;
    }

    public void setSignInfo(SignInfoBean signInfo) {
        this.signInfo = signInfo;
    }

    public CampStageCourseInfoBean getCampStageCourseInfo() {
        return campStageCourseInfo;
    }

    public void setCampStageCourseInfo(CampStageCourseInfoBean campStageCourseInfo) {
        this.campStageCourseInfo = campStageCourseInfo;
    }

    public StageCremonyInfoBean getStageCremonyInfo() {
        return stageCremonyInfo;
    }

    public void setStageCremonyInfo(StageCremonyInfoBean stageCremonyInfo) {
        this.stageCremonyInfo = stageCremonyInfo;
    }

    public static class CampStageUserBean implements Serializable {

        /**
         * Kept as int here, while SignInfoBean keeps its stageId as long; comparing the two widens
         * the int to long.
         */
        private int stageId;
        /**
         * An unset value reads 0, which is neither of the two roles listed.
         */
        private int userType;// 1 老师 2 助教

        public int getStageId() {
            return stageId;
        }

        public void setStageId(int stageId) {
            this.stageId = stageId;
        }

        public int getUserType() {
            return userType;
        }

        public void setUserType(int userType) {
            this.userType = userType;
        }
    }

    /**
     * Today's clock-in of the camp; the clock-in page is opened with it.
     */
    public static class SignInfoBean implements Serializable {

        private long campId;
        private long stageId;
        private long productId;
        /**
         * An unset bean reads 0, which is the first status listed, so a missing status looks like
         * a clock-in that has not opened yet rather than like an error.
         */
        private int signStatus;// 0 未到时间 1 可打卡 2 已打卡 3 已结束
        /**
         * Kept as the text it was given; nothing in this class parses or compares the open and
         * close times.
         */
        private String signOpenTime;
        private String signCloseTime;
        private String date;
        private int guideType;
        /**
         * False until set, like every boolean field here.
         */
        private boolean delayToPostData;

        public long getCampId() {
            return campId;
        }

        public void setCampId(long campId) {
            this.campId = campId;
        }

        public long getStageId() {
            return stageId;
        }

        public void setStageId(long stageId) {
            this.stageId = stageId;
        }

        public long getProductId() {
            return productId;
        }

        public void setProductId(long productId) {
            this.productId = productId;
        }

        public int getSignStatus() {
            return signStatus;
        }

        public void setSignStatus(int signStatus) {
            this.signStatus = signStatus;
        }

        public String getSignOpenTime() {
            return signOpenTime;
        }

        public void setSignOpenTime(String signOpenTime) {
            this.signOpenTime = signOpenTime;
        }

        public String getSignCloseTime() {
            return signCloseTime;
        }

        public void setSignCloseTime(String signCloseTime) {
            this.signCloseTime = signCloseTime;
        }

        public int getGuideType() {
            return guideType;
        }

        public void setGuideType(int guideType) {
            this.guideType = guideType;
        }

        public String getDate() {
            return date;
        }

        public boolean isDelayToPostData() {
            return delayToPostData;
        }

        public void setDelayToPostData(boolean delayToPostData) {
            this.delayToPostData = delayToPostData;
        }
    }

    /**
     * Where the user is in the stage's lessons.
     */
    public static class CampStageCourseInfoBean implements Serializable {

        private long courseId;// 当前课程
        private int classProcess;// 第几课
        /**
         * Only 1 has a meaning listed; any other value, including the unset 0, is simply not 1.
         */
        private int isContinue;// 1 继续上课
        private int startStatus;// 课程是否已开课
        /**
         * Null until set; the getter hands out the stored list itself, so edits made through it
         * change this bean. Serializing the bean also serializes this list, so its
         * CampCourseItemData elements must be serializable as well.
         */
        private List<CampCourseItemData> campStageCourseVoList;

        public long getCourseId() {
            return courseId;
        }

        public void setCourseId(long courseId) {
            this.courseId = courseId;
        }

        public int getClassProcess() {
            return classProcess;
        }

        public void setClassProcess(int classProcess) {
            this.classProcess = classProcess;
        }

        public int getIsContinue() {
            return isContinue;
        }

        public void setIsContinue(int isContinue) {
            this.isContinue = isContinue;
        }

        public int getStartStatus() {
            return startStatus;
        }

        public void setStartStatus(int startStatus) {
            this.startStatus = startStatus;
        }

        public List<CampCourseItemData> getCampStageCourseVoList() {
            return campStageCourseVoList;
        }

        public void setCampStageCourseVoList(List<CampCourseItemData> campStageCourseVoList) {
            this.campStageCourseVoList = campStageCourseVoList;
        }
    }

    /**
     * The enrolment notice of the stage.
     */
    public static class StageCremonyInfoBean implements Serializable {

        private long campId;
        /**
         * Image address stored as given; nothing here checks or loads it.
         */
        private String enrolmentNotice;// 入学通知书图片
        private String smallProgramCodeUrl;

        public long getCampId() {
            return campId;
        }

        public void setCampId(long campId) {
            this.campId = campId;
        }

        public String getEnrolmentNotice() {
            return enrolmentNotice;
        }

        public void setEnrolmentNotice(String enrolmentNotice) {
            this.enrolmentNotice = enrolmentNotice;
        }

        public String getSmallProgramCodeUrl() {
            return smallProgramCodeUrl;
        }

        public void setSmallProgramCodeUrl(String smallProgramCodeUrl) {
            this.smallProgramCodeUrl = smallProgramCodeUrl;
        }
    }
}
