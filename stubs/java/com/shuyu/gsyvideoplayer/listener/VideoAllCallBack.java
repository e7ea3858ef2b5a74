package com.shuyu.gsyvideoplayer.listener;

/**
 * Stand-in for GSYVideoPlayer's player callbacks (com.shuyu.gsyvideoplayer), with the app's
 * additions as default methods. url is the player's url; objects are the title and the player:
 * (title, player) for most events, (title, position in ms, player) for onClickStop,
 * onClickStopFullscreen and onAutoComplete. The stand-in has no small window and no touch
 * gestures, so onEnterSmallWidget, onQuitSmallWidget and onTouchScreenSeek* are never called.
 */
public interface VideoAllCallBack {

    void onPrepared(String url, Object... objects);

    void onClickStartIcon(String url, Object... objects);

    void onClickStartError(String url, Object... objects);

    void onClickStartThumb(String url, Object... objects);

    void onClickBlank(String url, Object... objects);

    void onClickBlankFullscreen(String url, Object... objects);

    void onClickStop(String url, Object... objects);

    void onClickStopFullscreen(String url, Object... objects);

    void onClickResume(String url, Object... objects);

    void onClickResumeFullscreen(String url, Object... objects);

    void onClickSeekbar(String url, Object... objects);

    void onClickSeekbarFullscreen(String url, Object... objects);

    void onAutoComplete(String url, Object... objects);

    void onEnterFullscreen(String url, Object... objects);

    void onQuitFullscreen(String url, Object... objects);

    void onQuitSmallWidget(String url, Object... objects);

    void onEnterSmallWidget(String url, Object... objects);

    void onTouchScreenSeekVolume(String url, Object... objects);

    void onTouchScreenSeekPosition(String url, Object... objects);

    void onTouchScreenSeekLight(String url, Object... objects);

    void onPlayError(String url, Object... objects);

    /** 投屏结束 */
    default void onCastScreenEnd(String url, Object... objects) {
    }

    /** 当前视频的课程 id，未知时 0 */
    default long onReturnCourseId(String url, Object... objects) {
        return 0;
    }

    /** 课程类型，未知时 0 */
    default int onGetType() {
        return 0;
    }

    /** 内容类型，未知时 null */
    default String onGetContentType() {
        return null;
    }

    /** 是否试看：1 是，0 否 */
    default int isAudition() {
        return 0;
    }
}
