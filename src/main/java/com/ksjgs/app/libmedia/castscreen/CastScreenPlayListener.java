package com.ksjgs.app.libmedia.castscreen;

/**
 * Playback on the TV, told on the main thread. Positions and durations are in seconds.
 */
public interface CastScreenPlayListener {

    void onPlayStart(KSCastScreenManager.VideoType videoType);

    void onPlayPause(KSCastScreenManager.VideoType videoType);

    void onPlayStop(KSCastScreenManager.VideoType videoType);

    void onCompletion(KSCastScreenManager.VideoType videoType);

    /**
     * what and extra are the SDK's codes, from the player or from a failed connection.
     */
    void onError(KSCastScreenManager.VideoType videoType, int what, int extra);

    void onInfo(KSCastScreenManager.VideoType videoType, int what, int extra);

    void onLoading(KSCastScreenManager.VideoType videoType);

    /**
     * Both in seconds; unlike the other calls, this one carries no video type.
     */
    void onPositionUpdate(long duration, long position);

    void onSeekComplete(KSCastScreenManager.VideoType videoType);

    void onVolumeChanged(float percent);
}
