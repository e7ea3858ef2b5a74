package com.shuyu.gsyvideoplayer.listener;

/**
 * Stand-in for GSYVideoPlayer's player-event listener (com.shuyu.gsyvideoplayer): what the video
 * manager tells the view that plays through it, and what the app asks of that view.
 */
public interface GSYMediaPlayerListener {
    void onPrepared();

    void onAutoCompletion();

    /** 播放被结束（换了别的视频或释放） */
    void onCompletion();

    void onError(int what, int extra);

    void onBackFullscreen();

    void onVideoPause();

    void onVideoResume();

    /** 停止播放并释放 */
    void onVideoStop();
}
