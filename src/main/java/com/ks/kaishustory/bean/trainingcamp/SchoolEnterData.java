/*
 * Holds the opening-ceremony content of a camp stage: the outer bean adds one campCeremony part to
 * PublicUseBean, and that part's public fields are read and written directly.
 */
package com.ks.kaishustory.bean.trainingcamp;

import com.ks.kaishustory.bean.PublicUseBean;

import java.io.Serializable;

/**
 * The opening ceremony (开学典礼) of a camp stage.
 */
public class SchoolEnterData extends PublicUseBean<SchoolEnterData> {

    public CampCeremony campCeremony;

    public static class CampCeremony implements Serializable {

        public String headImgUrl;
        public String teacherHeadimg;
        public String teacherName;
        public String teacherBrief;
        public String teacherWrote;// 老师寄语
        public String teacherWroteVoice;
        /**
         * An unset duration reads 0.
         */
        public int duration;// 寄语语音时长
        public String coursePreview;
        public String learningPath;// html
    }
}
