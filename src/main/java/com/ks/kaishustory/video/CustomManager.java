package com.ks.kaishustory.video;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.shuyu.gsyvideoplayer.GSYVideoBaseManager;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 多个播放器各用各的视频管理: one manager per player key (see MultiSampleVideo), so several videos
 * on a page or in a list keep their own state; the statics act on one key or on all of them.
 */
public class CustomManager extends GSYVideoBaseManager {

    /** The fullscreen player's view id (only one is fullscreen at a time). */
    public static final int FULLSCREEN_ID = 0x0E000002;

    /**
     * Every key asked for keeps its manager until clearAllVideo runs.
     */
    private static final Map<String, CustomManager> managers = new HashMap<>();

    /**
     * An unknown key creates and keeps a manager, including when it comes from onPause,
     * backFromWindowFull or releaseAllVideos.
     */
    public static synchronized CustomManager getCustomManager(String key) {
        CustomManager manager = managers.get(key);
        if (manager == null) {
            manager = new CustomManager();
            managers.put(key, manager);
        }
        return manager;
    }

    /** Leaves the fullscreen player of this key when there is one; true then. */
    public static boolean backFromWindowFull(Context context, String key) {
        Activity activity = CommonUtil.scanForActivity(context);
        if (activity == null) {
            return false;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
        // The fullscreen view is found by its shared id, not by key, so any player in fullscreen
        // makes this return true. It does so even when this key has no listener.
        View full = content == null ? null : content.findViewById(FULLSCREEN_ID);
        if (full == null) {
            return false;
        }
        CustomManager manager = getCustomManager(key);
        if (manager.lastListener() != null) {
            manager.lastListener().onBackFullscreen();
        }
        return true;
    }

    /** Ends this key's video and releases its player. */
    public static void releaseAllVideos(String key) {
        CustomManager manager = getCustomManager(key);
        if (manager.listener() != null) {
            // The listener is told of completion before the player is released.
            manager.listener().onCompletion();
        }
        manager.releaseMediaPlayer();
    }

    public static void onPause(String key) {
        CustomManager manager = getCustomManager(key);
        if (manager.listener() != null) {
            manager.listener().onVideoPause();
        }
    }

    public static synchronized void onPauseAll() {
        for (CustomManager manager : managers.values()) {
            if (manager.listener() != null) {
                manager.listener().onVideoPause();
            }
        }
    }

    /** Ends and releases every key's video and forgets the keys. */
    public static synchronized void clearAllVideo() {
        // releaseAllVideos only looks up keys that already exist, so the map is not changed during
        // the loop. It is cleared afterwards.
        for (String key : managers.keySet()) {
            releaseAllVideos(key);
        }
        managers.clear();
    }
}
