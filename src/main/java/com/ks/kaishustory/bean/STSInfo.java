package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * 下载信息 of a story: result.stsInfo gives the address to download for a voice type.
 */
public class STSInfo extends PublicUseBean<STSInfo> {

    /**
     * Read as result.stsInfo, not from the outer bean.
     */
    public StsData stsInfo;

    public static STSInfo parse(String json) {
        return BeanParseUtil.parse(json, STSInfo.class);
    }

    public static class StsData implements Serializable {
        public String audiourl;// 音频地址
        public String videourl;// 视频地址

        /**
         * Video voice types download the video address, every other type the audio address.
         */
        public String getFinalUrl(int voicetype) {
            // The three video types take videourl; any other voicetype, including unknown ones,
            // gets audiourl, which may be null.
            if (voicetype == StoryBean.VOICETYPE_VIDEO || voicetype == StoryBean.VOICETYPE_VIDEO_COURSE
                    || voicetype == StoryBean.VOICETYPE_VIDEO_FRAGMENT) {
                return videourl;
            }
            return audiourl;
        }
    }
}
