package com.shuyu.gsyvideoplayer.model;

/**
 * Stand-in for GSYVideoPlayer's list item (com.shuyu.gsyvideoplayer): one video of a
 * ListGSYVideoPlayer.
 */
public class GSYVideoModel {

    private final String mUrl;
    private final String mTitle;

    public GSYVideoModel(String url, String title) {
        mUrl = url;
        mTitle = title;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getTitle() {
        return mTitle;
    }
}
