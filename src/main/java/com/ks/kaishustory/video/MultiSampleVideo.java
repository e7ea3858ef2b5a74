package com.ks.kaishustory.video;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;

/**
 * A cover video with its own video manager (CustomManager, by this player's key), so it plays
 * beside other videos without taking over their player. Its fullscreen copy keeps the key.
 */
public class MultiSampleVideo extends SampleCoverVideo {

    private static int sNextKey;

    /**
     * Each player takes the next number, e.g. MultiSampleVideo0, then MultiSampleVideo1.
     */
    private String mKey = "MultiSampleVideo" + (sNextKey++);

    public MultiSampleVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public MultiSampleVideo(Context context) {
        super(context);
    }

    public MultiSampleVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getKey() {
        return mKey;
    }

    @Override
    public GSYVideoViewBridge getGSYVideoManager() {
        // Each key gets its own CustomManager, so this player does not share its manager with
        // other players.
        return CustomManager.getCustomManager(getKey());
    }

    @Override
    protected int getFullId() {
        return CustomManager.FULLSCREEN_ID;
    }

    @Override
    protected void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        super.cloneParams(from, to);
        // The fullscreen copy takes the source's key, so both players use the same CustomManager.
        if (from instanceof MultiSampleVideo && to instanceof MultiSampleVideo) {
            ((MultiSampleVideo) to).mKey = ((MultiSampleVideo) from).mKey;
        }
    }
}
