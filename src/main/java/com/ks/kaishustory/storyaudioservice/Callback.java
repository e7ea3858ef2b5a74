package com.ks.kaishustory.storyaudioservice;

/**
 * 播放回调: told by the music service about the story it plays. playId is the story id as text,
 * playStatus one of android.media.session.PlaybackState.STATE_*.
 * Registered with MusicServiceUtil.addPlayingCallback; called on the main thread.
 */
public interface Callback {

    /** A story started playing (its first ready state after being loaded). */
    void onPlayBegin(String playId, int playStatus);

    /** The play state changed; errorCode is 0 unless playStatus is STATE_ERROR. */
    void onPlaybackStatusChanged(String playId, int playStatus, int errorCode);

    /** Once a second while playing: position and duration in ms (duration 0 while unknown). */
    void onProgress(String playId, int playStatus, long count, long max);

    /** lastId finished; playId is the story now current (the same id when nothing follows). */
    void onCompletion(String playId, int playStatus, String lastId);

    /** The list ended (sequence mode after its last story). */
    void onPlayOver();

    /**
     * Playing failed. errorCode is -1, and exception is the player's message text, or "null" when
     * it has none. STATE_ERROR reaches onPlaybackStatusChanged first, unless the state already was
     * STATE_ERROR.
     */
    void onError(String playId, int errorCode, String exception);
}
