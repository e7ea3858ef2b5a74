package com.ks.kaishustory.storyaudioservice;

import android.content.Context;
import android.content.Intent;
import android.media.session.PlaybackState;

import com.ks.kaishustory.bean.NotifyStoryPlayingBean;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放服务入口: commands to the music service and the player callbacks of the screens. A command
 * goes straight to the running service, or starts it (with the application context kept by
 * init) when it is not running yet.
 */
public class MusicServiceUtil {

    private static Context appContext;
    /**
     * Set by MusicService.onCreate and cleared by its onDestroy. While it is null, commands start
     * the service instead.
     */
    static MusicService service;
    /**
     * Callbacks are told in the order they were added, each one once.
     */
    private static final List<Callback> callbacks = new ArrayList<>();

    /** Keeps the application context the service is started with. */
    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    /** Plays the story with this id and voice type from the playing list. */
    public static void play(int storyId, int voiceType) {
        // A story not in the list plays nothing, and the current index is unchanged.
        if (!PlayingControlHelper.moveTo(storyId, voiceType)) {
            return;
        }
        if (service != null) {
            service.playCurrent();
        } else {
            // The service plays in onStartCommand after its onCreate.
            startService(MusicService.ACTION_PLAY);
        }
    }

    public static void pausePlay(Context context) {
        // A null context keeps the context already kept.
        init(context);
        if (service != null) {
            service.pause();
        }
    }

    /** Resumes a paused story. */
    public static void reStart() {
        if (service != null) {
            service.resume();
        }
    }

    public static boolean isPlaying() {
        // Only STATE_PLAYING counts. Buffering is not playing.
        return getCurrentPlayState() == PlaybackState.STATE_PLAYING;
    }

    /** PlaybackState.STATE_*: STATE_NONE while the service is not running. */
    public static int getCurrentPlayState() {
        return service == null ? PlaybackState.STATE_NONE : service.getPlayState();
    }

    /** The current story's position and length in ms: 0 while the service is not running. */
    public static long getCurrentPosition() {
        return service == null ? 0 : service.getPosition();
    }

    public static long getDuration() {
        return service == null ? 0 : service.getDuration();
    }

    /** The playing story's favourite state or title changed: the lists showing it reload. */
    public static void updateFavorSTateAndAblumTitle() {
        EventBus.getDefault().post(new NotifyStoryPlayingBean());
    }

    public static void addPlayingCallback(Callback callback) {
        // A callback already present by equals is not added again.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public static void removePlayingCallBack(Callback callback) {
        callbacks.remove(callback);
    }

    public static void removeAllPlayingCallBack() {
        callbacks.clear();
    }

    /** A copy, so a callback may remove itself while being told. */
    static List<Callback> getCallbacks() {
        return new ArrayList<>(callbacks);
    }

    private static void startService(String action) {
        // With no context kept yet, the command is dropped without notice.
        if (appContext == null) {
            return;
        }
        Intent intent = new Intent(appContext, MusicService.class);
        intent.setAction(action);
        appContext.startService(intent);
    }
}
