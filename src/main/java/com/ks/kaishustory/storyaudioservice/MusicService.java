/*
 * Owns one ExoPlayer for the life of the service and turns its state and play-when-ready changes
 * into the PlaybackState value held in playState. setPlayState is the only place playState
 * changes: it posts ScreenLockBean on entering or leaving playing, tells every callback, restarts
 * the one-second progress tick, and on the first playing state after a load saves the story to
 * history and calls onPlayBegin. When a story ends, the service asks PlayingControlHelper for the
 * next one and either plays it or stops. MusicServiceUtil.service points to this instance from
 * onCreate until onDestroy.
 */
package com.ks.kaishustory.storyaudioservice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.session.PlaybackState;
import android.os.Handler;
import android.os.IBinder;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.ks.kaishustory.bean.ScreenLockBean;
import com.ks.kaishustory.bean.ScreenLockFinishBean;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.db.KSStoryDatabaseHelper;
import com.ks.kaishustory.event.EXOPlayStateEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * 故事播放服务: plays PlayingControlHelper's current story with ExoPlayer, goes on to the next one
 * as the play mode says, tells the screens through MusicServiceUtil's callbacks and the bus
 * (EXOPlayStateEvent for each player state, ScreenLockBean when playing starts or stops,
 * ScreenLockFinishBean when playing is over), records each story that begins to play in the
 * listen history, and shows the lock screen when the screen goes off while a story plays.
 */
public class MusicService extends Service {

    /**
     * Only an intent with this action makes onStartCommand play the current story. Any other start
     * just keeps the service running.
     */
    public static final String ACTION_PLAY = "com.ks.kaishustory.storyaudioservice.PLAY";

    // started by name, as the system does from the manifest entry
    static final String LOCK_SCREEN_ACTIVITY = "com.ks.kaishustory.storyaudioservice.LockScreenActivity";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SimpleExoPlayer player;
    private int playState = PlaybackState.STATE_NONE;
    /**
     * This holds the id of the story last loaded by playCurrent, and it is reported as text in
     * callbacks and events.
     */
    private int storyId;
    /**
     * It is reset on each load and set at the first playing state, so the history save and
     * onPlayBegin happen once per load rather than after every pause and resume.
     */
    private boolean begun;

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a screen-off while the state is PLAYING opens the lock page; PAUSED or
            // BUFFERING does not.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && playState == PlaybackState.STATE_PLAYING) {
                Intent lock = new Intent();
                lock.setClassName(context, LOCK_SCREEN_ACTIVITY);
                lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(lock);
            }
        }
    };

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            // The loop ends by not reposting itself once playing stops. setPlayState also removes
            // any pending tick.
            if (playState != PlaybackState.STATE_PLAYING) {
                return;
            }
            for (Callback callback : MusicServiceUtil.getCallbacks()) {
                callback.onProgress(String.valueOf(storyId), playState, player.getCurrentPosition(), getDuration());
            }
            handler.postDelayed(this, 1000);
        }
    };

    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            // Both listener methods feed onPlayerState, because playing depends on both the
            // ExoPlayer state and the play-when-ready flag.
            onPlayerState(state, player.getPlayWhenReady());
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            onPlayerState(player.getPlaybackState(), playWhenReady);
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // getMessage can be null, and String.valueOf turns that into the text "null".
            onError(String.valueOf(error.getMessage()));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        player = new SimpleExoPlayer.Builder(this).build();
        // Passing true makes ExoPlayer handle audio focus for this player.
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.CONTENT_TYPE_SPEECH)
                .build(), true);
        // Playback pauses by itself when the audio output becomes noisy, for example when
        // headphones are unplugged.
        player.setHandleAudioBecomingNoisy(true);
        player.addListener(playerListener);
        MusicServiceUtil.service = this;
        MusicServiceUtil.init(this);
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_PLAY.equals(intent.getAction())) {
            playCurrent();
        }
        // With NOT_STICKY, the system does not recreate a killed service, so playback comes back
        // only with a new start command.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOffReceiver);
        handler.removeCallbacksAndMessages(null);
        player.release();
        // STOPPED is not a playing state, so this call does not read the released player. It still
        // posts ScreenLockBean if a story was playing and tells the callbacks.
        setPlayState(PlaybackState.STATE_STOPPED, 0);
        // The reference is cleared only while it still points to this instance, so a newer service
        // keeps its registration.
        if (MusicServiceUtil.service == this) {
            MusicServiceUtil.service = null;
        }
        EventBus.getDefault().post(new ScreenLockFinishBean());
        super.onDestroy();
    }

    int getPlayState() {
        return playState;
    }

    long getPosition() {
        return player.getCurrentPosition();
    }

    /** Plays the current story from its start: the downloaded file when there is one. */
    void playCurrent() {
        StoryBean story = PlayingControlHelper.getPlayingStory();
        if (story == null) {
            return;
        }
        storyId = story.getStoryid();
        begun = false;
        String uri = story.getVoiceurl();
        // A downloaded file is chosen over voiceurl only when path names an existing file.
        if (!TextUtils.isEmpty(story.getPath()) && new File(story.getPath()).isFile()) {
            uri = Uri.fromFile(new File(story.getPath())).toString();
        }
        // With no audio, ERROR is reported and the player keeps the item it had before.
        if (TextUtils.isEmpty(uri)) {
            onError("no audio for story " + storyId);
            return;
        }
        player.setMediaItem(MediaItem.fromUri(uri));
        // The flag is set before prepare, so playback starts as soon as the media is ready. The
        // resulting states come back through playerListener.
        player.setPlayWhenReady(true);
        player.prepare();
    }

    void pause() {
        // Clearing the flag while buffering keeps the story from starting once buffered, and
        // onPlayerState then maps the state to PAUSED.
        if (playState == PlaybackState.STATE_PLAYING || playState == PlaybackState.STATE_BUFFERING) {
            player.setPlayWhenReady(false);
        }
    }

    void resume() {
        // Only a PAUSED story resumes. From STOPPED or ERROR nothing happens, and playCurrent is
        // needed instead.
        if (playState == PlaybackState.STATE_PAUSED) {
            player.setPlayWhenReady(true);
        }
    }

    private void onStoryEnded() {
        String lastId = String.valueOf(storyId);
        StoryBean next = PlayingControlHelper.extractNextOnCompletion();
        if (next == null) {
            setPlayState(PlaybackState.STATE_STOPPED, 0);
            for (Callback callback : MusicServiceUtil.getCallbacks()) {
                // With nothing to play next, both ids name the finished story, and playState is
                // already STOPPED.
                callback.onCompletion(lastId, playState, lastId);
                callback.onPlayOver();
            }
            EventBus.getDefault().post(new ScreenLockFinishBean());
            return;
        }
        for (Callback callback : MusicServiceUtil.getCallbacks()) {
            // Callbacks hear the next story's id before playCurrent loads it.
            callback.onCompletion(String.valueOf(next.getStoryid()), playState, lastId);
        }
        playCurrent();
    }

    private void setPlayState(int state, int errorCode) {
        // A repeated state is ignored. For example, a second READY with play-when-ready set does
        // not call the callbacks or restart the tick again.
        if (state == playState) {
            return;
        }
        boolean wasPlaying = playState == PlaybackState.STATE_PLAYING;
        playState = state;
        boolean playing = state == PlaybackState.STATE_PLAYING;
        if (wasPlaying != playing) {
            ScreenLockBean lockBean = new ScreenLockBean();
            lockBean.isPlaying = playing;
            EventBus.getDefault().post(lockBean);
        }
        String id = String.valueOf(storyId);
        for (Callback callback : MusicServiceUtil.getCallbacks()) {
            callback.onPlaybackStatusChanged(id, state, errorCode);
        }
        // Removing the tick and then posting it again keeps exactly one tick loop running while
        // playing, and none otherwise.
        handler.removeCallbacks(progressTick);
        if (playing) {
            if (!begun) {
                begun = true;
                // Reads the current story from PlayingControlHelper at this moment, so it is the
                // story that has just reached PLAYING.
                KSStoryDatabaseHelper.getInstance().saveListnedStory(PlayingControlHelper.getPlayingStory());
                for (Callback callback : MusicServiceUtil.getCallbacks()) {
                    callback.onPlayBegin(id, state);
                }
            }
            handler.post(progressTick);
        }
        }

    /** Player.STATE_* with the play-when-ready flag, each time either changes. */
    private void onPlayerState(int exoState, boolean playWhenReady) {
        switch (exoState) {
            case Player.STATE_BUFFERING:
                // Example: BUFFERING or READY with play-when-ready false both give PAUSED, so a
                // paused seek still shows as paused.
                setPlayState(playWhenReady ? PlaybackState.STATE_BUFFERING : PlaybackState.STATE_PAUSED, 0);
                break;
            case Player.STATE_READY:
                setPlayState(playWhenReady ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED, 0);
                break;
            // IDLE and ENDED leave playState as it is, and ENDED is handled after the event is
            // posted.
            default:
                break;
        }
        // Posted after the play state is set: pages read MusicServiceUtil.isPlaying on this event.
        EventBus.getDefault().post(new EXOPlayStateEvent(exoState, storyId));
        if (exoState == Player.STATE_ENDED) {
            onStoryEnded();
        }
    }

    private void onError(String message) {
        // -1 is passed as the error code both to onPlaybackStatusChanged and to onError.
        setPlayState(PlaybackState.STATE_ERROR, -1);
        for (Callback callback : MusicServiceUtil.getCallbacks()) {
            callback.onError(String.valueOf(storyId), -1, message);
        }
    }

    long getDuration() {
        long duration = player.getDuration();
        // ExoPlayer returns C.TIME_UNSET until the media's length is known, and callers get 0
        // then.
        return duration == C.TIME_UNSET ? 0 : duration;
    }
}
