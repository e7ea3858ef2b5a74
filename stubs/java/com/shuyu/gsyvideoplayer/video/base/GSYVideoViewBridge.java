package com.shuyu.gsyvideoplayer.video.base;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.player.ClockMediaPlayer;

import java.util.Map;

/**
 * Stand-in for GSYVideoPlayer's view-to-manager bridge (com.shuyu.gsyvideoplayer): what a player
 * view asks of the video manager it plays through (see GSYVideoBaseManager).
 */
public interface GSYVideoViewBridge {

    GSYMediaPlayerListener listener();

    GSYMediaPlayerListener lastListener();

    void setListener(GSYMediaPlayerListener listener);

    void setLastListener(GSYMediaPlayerListener lastListener);

    String getPlayTag();

    void setPlayTag(String playTag);

    int getPlayPosition();

    void setPlayPosition(int playPosition);

    void prepare(String url, Map<String, String> header);

    void releaseMediaPlayer();

    void start();

    void pause();

    void seekTo(long time);

    boolean isPlaying();

    long getCurrentPosition();

    long getDuration();

    /** 投屏时本地静音 */
    void setBridgeNeedMute(boolean needMute);

    ClockMediaPlayer getMediaPlayer();
}
