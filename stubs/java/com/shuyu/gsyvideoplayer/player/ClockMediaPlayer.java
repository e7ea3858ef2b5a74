package com.shuyu.gsyvideoplayer.player;

import android.os.SystemClock;

/**
 * Stand-in for GSYVideoPlayer's media player (com.shuyu.gsyvideoplayer): no video engine is here,
 * nothing is decoded or drawn. The player keeps the source, its duration when known (0 if not),
 * and a position that runs on the clock while playing, stops at the duration and moves on seek.
 */
public class ClockMediaPlayer {

    private String mDataSource;
    private long mDuration;
    private long mPosition;
    /** 开始播放时的时钟，未播放时 -1 */
    private long mStartedAt = -1;

    public void setDataSource(String source) {
        release();
        mDataSource = source;
    }

    public void setDuration(long duration) {
        mDuration = Math.max(0, duration);
    }

    public long getDuration() {
        return mDuration;
    }

    public void start() {
        if (mStartedAt < 0) {
            mStartedAt = SystemClock.uptimeMillis();
        }
    }

    public void pause() {
        mPosition = getCurrentPosition();
        mStartedAt = -1;
    }

    public void seekTo(long msec) {
        mPosition = mDuration > 0 ? Math.min(Math.max(0, msec), mDuration) : Math.max(0, msec);
        if (mStartedAt >= 0) {
            mStartedAt = SystemClock.uptimeMillis();
        }
    }

    public boolean isPlaying() {
        return mStartedAt >= 0;
    }

    public long getCurrentPosition() {
        long position = mPosition + (mStartedAt >= 0 ? SystemClock.uptimeMillis() - mStartedAt : 0);
        return mDuration > 0 ? Math.min(position, mDuration) : position;
    }

    public void release() {
        mDataSource = null;
        mDuration = 0;
        mPosition = 0;
        mStartedAt = -1;
    }
}
