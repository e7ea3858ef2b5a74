/*
 * Builds a header video view from settings collected in SimpleBuilder. createView runs the
 * constructor, which copies the tag, position, cast-screen switches and callback into the player
 * and may start playback at once. startVideoPlay reads the address, cover and seek settings from
 * the same builder object each time it runs. So setters called on that builder afterwards take
 * effect at the next start.
 */
package com.ks.kaishustory.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ks.kaishustory.video.SampleCoverVideo;
import com.ks.kaishustory.video.VideoSampleCallBack;
import com.ks.kaishustory.view.VideoHeaderView;

/**
 * 页面顶部的视频：SimpleBuilder 记下设置，createView 建好 VideoHeaderView，startVideoPlay 按当前的
 * 地址、封面和起播位置开始播。
 */
public class HeaderVideoWrapper {

    private final SimpleBuilder builder;
    private final VideoHeaderView videoView;

    private HeaderVideoWrapper(SimpleBuilder builder) {
        this.builder = builder;
        this.videoView = new VideoHeaderView(builder.context);
        SampleCoverVideo player = videoView.getVideoPlayer();
        player.setPlayTag(builder.tag);
        player.setPlayPosition(builder.tagPosition);
        player.setEnableLanscapeCastScreen(builder.landscapeCastScreen);
        player.setEnablePortraitCastScreen(builder.portraitCastScreen);
        if (builder.callBack != null) {
            player.setVideoAllCallBack(builder.callBack);
        }
        // Playback starts here only if auto-play was requested and an address is already set;
        // otherwise the caller starts it later through startVideoPlay.
        if (builder.needAutoPlay && !TextUtils.isEmpty(builder.videoUrl)) {
            startVideoPlay();
        }
    }

    public VideoHeaderView getVideoView() {
        return videoView;
    }

    /**
     * 用 builder 里现在的地址播 (地址空时不播)；要求自动跳转时从 seekPosition (毫秒) 开始，只跳这一次。
     */
    public void startVideoPlay() {
        if (TextUtils.isEmpty(builder.videoUrl)) {
            return;
        }
        SampleCoverVideo player = videoView.getVideoPlayer();
        // An empty cover address skips loading, leaving whatever cover the player already has.
        if (!TextUtils.isEmpty(builder.coverImageUrl)) {
            player.loadCoverImage(builder.coverImageUrl, 0);
        }
        // The second argument is true for any address not starting with "http", such as a local
        // file path, and false for http and https addresses.
        player.setUp(builder.videoUrl, !builder.videoUrl.startsWith("http"), "");
        // The seek happens only once. With seekPosition 30000 and the flag set, the first call
        // starts at 30000 ms and clears the flag, so later calls set no start position. A position
        // of 0 never seeks.
        if (builder.needAutoSeekToPosition && builder.seekPosition > 0) {
            player.setSeekOnStart(builder.seekPosition);
            builder.needAutoSeekToPosition = false;
        }
        player.startPlayLogic();
    }

    /**
     * Setters only store values; nothing reaches the player until createView.
     */
    public static class SimpleBuilder {
        private Context context;
        private boolean landscapeCastScreen;
        private boolean portraitCastScreen;
        private VideoSampleCallBack callBack;
        private int tagPosition;
        /**
         * Defaults to an empty string, so the player gets a null tag only if setTAG passes one.
         */
        private String tag = "";
        private boolean needAutoPlay;
        private boolean needAutoSeekToPosition;
        private long seekPosition;
        private String videoUrl;
        private String coverImageUrl;

        public SimpleBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        /** 播完后可以重播：播放器播完时开始按钮就是重播，不用另外设置 */
        public SimpleBuilder setReplyEnable(boolean replyEnable) {
            return this;
        }

        public SimpleBuilder enableLandscapeCastScreen(boolean enable) {
            this.landscapeCastScreen = enable;
            return this;
        }

        public SimpleBuilder enablePortraitCastScreen(boolean enable) {
            this.portraitCastScreen = enable;
            return this;
        }

        public SimpleBuilder setGsySampleCallBack(VideoSampleCallBack callBack) {
            this.callBack = callBack;
            return this;
        }

        public SimpleBuilder setTagPosition(int position) {
            this.tagPosition = position;
            return this;
        }

        public SimpleBuilder setTAG(String tag) {
            this.tag = tag;
            return this;
        }

        public SimpleBuilder setNeedAutoPlayVideo(boolean needAutoPlay) {
            this.needAutoPlay = needAutoPlay;
            return this;
        }

        public SimpleBuilder setNeedAutoSeekToPosition(boolean need) {
            this.needAutoSeekToPosition = need;
            return this;
        }

        public SimpleBuilder setSeekPosition(long seekPosition) {
            this.seekPosition = seekPosition;
            return this;
        }

        public SimpleBuilder setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
            return this;
        }

        public SimpleBuilder setCoverImageUrl(String coverImageUrl) {
            this.coverImageUrl = coverImageUrl;
            return this;
        }

        public HeaderVideoWrapper createView() {
            return new HeaderVideoWrapper(this);
        }
    }
}
