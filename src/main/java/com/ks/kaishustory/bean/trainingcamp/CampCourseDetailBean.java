package com.ks.kaishustory.bean.trainingcamp;

import com.ks.kaishustory.bean.BeanParseUtil;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.bean.PublicUseBean;
import com.ks.kaishustory.bean.StoryBean;

import java.io.Serializable;

/**
 * A lesson of a camp: its video, its extra voice (加油站) and its homework.
 */
public class CampCourseDetailBean extends PublicUseBean<CampCourseDetailBean> {

    public static final int DOWNLOAD_VIDEO_ALLOW = 1;// 允许下载视频

    private CourseDetail courseDetail;

    public static CampCourseDetailBean parse(String json) {
        return BeanParseUtil.parse(json, CampCourseDetailBean.class);
    }

    public CourseDetail getCourseDetail() {
        return courseDetail;
    }

    public void setCourseDetail(CourseDetail courseDetail) {
        this.courseDetail = courseDetail;
    }

    public static class CourseDetail implements Serializable {

        public long courseId;
        public long campId;
        public long stageId;
        /**
         * changeToDownloadBean takes its product from productInfo.productId, not from this field.
         */
        public long productId;
        public int productType;// 8 朗读 11 训练营
        public ProductInfo productInfo;
        public int storyId;// 课程视频的故事id
        public String storyName;
        public String storyArticle;// 图文内容
        public String videoCoverUrl;
        public int duration;// 视频时长，秒
        public int courseProcess;// 学习进度，百分比
        public String startTime;
        public int allowDownload;// 见 DOWNLOAD_VIDEO_ALLOW
        public int isTask;// 1 有作业
        public String taskContent;
        public int hasGasStation;// 1 有加油站
        public String gasStationTitle;
        public String gasVoiceUrl;
        public int gasVoiceDuration;// 秒

        /**
         * The id the lesson's video is downloaded under: its story id.
         */
        public int getDownLoadId() {
            return storyId;
        }

        /**
         * The lesson's video as a story to download (voice type video course), bought, in the
         * camp's album; null when the lesson has no video story.
         */
        public StoryBean changeToDownloadBean() {
            // A story id of 0 or less means the lesson has no video story, so there is nothing to
            // download.
            if (storyId <= 0) {
                return null;
            }
            StoryBean story = new StoryBean();
            // The download is keyed by getDownLoadId, which is the story id, so it matches the id
            // the lesson reports.
            story.setStoryid(getDownLoadId());
            story.setStoryname(storyName);
            story.setCoverurl(videoCoverUrl);
            // The one cover image also serves as the icon.
            story.setIconurl(videoCoverUrl);
            story.setDuration(duration);
            story.setVoicetype(StoryBean.VOICETYPE_VIDEO_COURSE);
            story.setFeetype(StoryBean.FEETYPE_CHARGE);
            story.setAlreadybuy(1);
            // A narrowing cast: a campId above Integer.MAX_VALUE wraps, so 2147483648 becomes
            // -2147483648.
            story.setAblumId((int) campId);
            if (productInfo != null) {
                // Only the product id is carried, also cast from long to int. The story gets no
                // product when productInfo is null.
                story.setProduct(new CommonProductsBean((int) productInfo.productId));
            }
            return story;
        }
    }

    public static class ProductInfo implements Serializable {

        public long productId;
    }
}
