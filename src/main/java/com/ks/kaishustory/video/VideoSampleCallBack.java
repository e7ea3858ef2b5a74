/*
 * Implements every VideoAllCallBack method as a no-op, so a page can extend it and override only
 * what it uses. onPrepared is the one exception and forwards to onPlay, while onCastScreen is an
 * extra hook outside the interface.
 */
package com.ks.kaishustory.video;

import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

/**
 * All player callbacks doing nothing, so a page overrides only those it needs; onCastScreen is
 * for the page's own cast-screen handling (key: the player's key).
 */
public class VideoSampleCallBack implements VideoAllCallBack {

    /**
     * Not declared by VideoAllCallBack, so only a caller holding this type can reach it.
     */
    public void onCastScreen(String key) {
    }

    /** The video started playing (told once it is prepared). */
    public void onPlay(String url, Object... objects) {
    }

    /**
     * Overriding onPrepared without calling super stops onPlay from firing, so pages that want the
     * start event should override onPlay instead.
     */
    @Override
    public void onPrepared(String url, Object... objects) {
        onPlay(url, objects);
    }

    /**
     * Every method from here on is empty; the player's events are dropped unless a subclass
     * overrides them.
     */
    @Override
    public void onClickStartIcon(String url, Object... objects) {
    }

    @Override
    public void onClickStartError(String url, Object... objects) {
    }

    @Override
    public void onClickStartThumb(String url, Object... objects) {
    }

    @Override
    public void onClickBlank(String url, Object... objects) {
    }

    @Override
    public void onClickBlankFullscreen(String url, Object... objects) {
    }

    @Override
    public void onClickStop(String url, Object... objects) {
    }

    @Override
    public void onClickStopFullscreen(String url, Object... objects) {
    }

    @Override
    public void onClickResume(String url, Object... objects) {
    }

    @Override
    public void onClickResumeFullscreen(String url, Object... objects) {
    }

    @Override
    public void onClickSeekbar(String url, Object... objects) {
    }

    @Override
    public void onClickSeekbarFullscreen(String url, Object... objects) {
    }

    @Override
    public void onAutoComplete(String url, Object... objects) {
    }

    @Override
    public void onEnterFullscreen(String url, Object... objects) {
    }

    @Override
    public void onQuitFullscreen(String url, Object... objects) {
    }

    @Override
    public void onQuitSmallWidget(String url, Object... objects) {
    }

    @Override
    public void onEnterSmallWidget(String url, Object... objects) {
    }

    @Override
    public void onTouchScreenSeekVolume(String url, Object... objects) {
    }

    @Override
    public void onTouchScreenSeekPosition(String url, Object... objects) {
    }

    @Override
    public void onTouchScreenSeekLight(String url, Object... objects) {
    }

    /**
     * Playback errors are ignored too, so a page that must show an error has to override this.
     */
    @Override
    public void onPlayError(String url, Object... objects) {
    }
}
