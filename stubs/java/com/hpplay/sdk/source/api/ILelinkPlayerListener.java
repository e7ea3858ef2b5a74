/*
 * Stand-in for the Hpplay (Lebo) casting SDK, which no registry serves: the listener of playback on
 * a receiver. This is a stand-in (see LelinkPlayer).
 */
package com.hpplay.sdk.source.api;

public interface ILelinkPlayerListener {

    int PUSH_ERROR_NOT_CONNECTED = 210010;
    int PUSH_ERROR_NO_MEDIA = 210011;

    void onLoading();

    void onStart();

    void onPause();

    void onCompletion();

    void onStop();

    void onSeekComplete(int position);

    void onInfo(int what, int extra);

    void onError(int what, int extra);

    void onVolumeChanged(float percent);

    void onPositionUpdate(long duration, long position);
}
