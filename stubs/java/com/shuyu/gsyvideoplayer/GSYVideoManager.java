package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.shuyu.gsyvideoplayer.utils.CommonUtil;

/**
 * Stand-in for GSYVideoPlayer's default video manager (com.shuyu.gsyvideoplayer): the one manager
 * of the players that don't name another (see GSYVideoBaseManager).
 */
public class GSYVideoManager extends GSYVideoBaseManager {

    /** 全屏播放器的 view id（不与资源 id、generateViewId 的值重叠） */
    public static final int FULLSCREEN_ID = 0x0E000001;

    private static GSYVideoManager sInstance;

    public static synchronized GSYVideoManager instance() {
        if (sInstance == null) {
            sInstance = new GSYVideoManager();
        }
        return sInstance;
    }

    /** 有全屏播放器时退出全屏并返回 true */
    public static boolean backFromWindowFull(Context context) {
        Activity activity = CommonUtil.scanForActivity(context);
        if (activity == null) {
            return false;
        }
        ViewGroup vp = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
        View full = vp == null ? null : vp.findViewById(FULLSCREEN_ID);
        if (full == null) {
            return false;
        }
        // Unlike the library, this does not hide the navigation keys before onBackFullscreen, and
        // a context with no activity gives false here.
        if (instance().lastListener() != null) {
            instance().lastListener().onBackFullscreen();
        }
        return true;
    }

    /** 结束当前播放并释放 */
    public static void releaseAllVideos() {
        if (instance().listener() != null) {
            instance().listener().onCompletion();
        }
        instance().releaseMediaPlayer();
    }
}
