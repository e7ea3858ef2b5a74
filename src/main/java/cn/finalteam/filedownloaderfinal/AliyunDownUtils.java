package cn.finalteam.filedownloaderfinal;

import com.ks.kaishustory.bean.StoryBean;

/**
 * Download keys of the camp courses.
 */
public class AliyunDownUtils {

    /**
     * The key ("storyid@voicetype") a course's video download is recorded under.
     */
    public static String getIdTypeKey(int downLoadId) {
        // For id 42 the key is "42@" followed by the video-course voice type.
        return downLoadId + "@" + StoryBean.VOICETYPE_VIDEO_COURSE;
    }
}
