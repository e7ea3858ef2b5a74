/*
 * Holds one video player that fills this frame, and forces the frame's height to nine sixteenths
 * of the width it is given, whatever height the parent offers; getVideoPlayer and getKey expose
 * the player to the page.
 */
package com.ks.kaishustory.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ks.kaishustory.video.MultiSampleVideo;

/**
 * 页面顶部的视频: a 16:9 player of its own (MultiSampleVideo) across the page's width.
 */
public class VideoHeaderView extends FrameLayout {

    private final MultiSampleVideo videoPlayer;

    public VideoHeaderView(Context context) {
        this(context, null);
    }

    public VideoHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoPlayer = new MultiSampleVideo(context);
        addView(videoPlayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public MultiSampleVideo getVideoPlayer() {
        return videoPlayer;
    }

    /** The key of the player's video manager. */
    public String getKey() {
        return videoPlayer.getKey();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer arithmetic rounds down: a width of 1080 px gives 1080 * 9 / 16 = 607 px, and the
        // child is then measured into that exact height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width * 9 / 16, MeasureSpec.EXACTLY));
    }
}
