package com.ks.kaishustory.shortvoice;

import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.ks.kaishustory.event.PlayCommentVioceEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 短语音播放: plays one voice (a comment, a course voice, a sound of the app) at a time with
 * MediaPlayer. Starting a voice stops the one playing (its listener gets onCancel) and posts
 * PlayCommentVioceEvent, so a playing video pauses. A long voice (playLongVoice) goes on where it
 * was stopped the last time for the same content.
 */
public class ShortVoicePlayManager {

    public interface OnShortPlayerListener {
        void onComplete();

        void onError();

        void onCancel();
    }

    /** True from a voice's start until it ends, fails or is stopped. */
    public static boolean isPlaying;

    private static ShortVoicePlayManager instance;

    private MediaPlayer player;
    private OnShortPlayerListener listener;
    // the long voice playing: its content and length (ms), -1 for a short voice
    private long longContentId = -1;
    private long longDurationMs;
    /**
     * Stopped positions (ms) per long content, kept for the manager's lifetime; an entry goes once
     * its voice reaches the end.
     */
    private final Map<Long, Integer> longPositions = new HashMap<>();
    // the row view that shows the playing voice
    private View playingView;

    public static synchronized ShortVoicePlayManager getInstance() {
        if (instance == null) {
            instance = new ShortVoicePlayManager();
        }
        return instance;
    }

    /** Plays a voice from a URL or a local path. */
    public static void playVoice(String url, OnShortPlayerListener listener) {
        // contentId -1 marks a short voice: no position is saved or resumed.
        getInstance().start(url, null, -1, 0, listener);
    }

    /** Plays a voice from the app's assets. */
    public static void playVoice(AssetFileDescriptor afd, OnShortPlayerListener listener) {
        getInstance().start(null, afd, -1, 0, listener);
    }

    /**
     * Plays a long voice of durationSeconds for contentId, from where it was stopped last time
     * (from the start again once it had reached its end).
     */
    public static void playLongVoice(String url, long durationSeconds, long contentId, OnShortPlayerListener listener) {
        // Seconds to ms: a 90 s voice ends at 90000.
        getInstance().start(url, null, contentId, durationSeconds * 1000, listener);
    }

    /** Stops the voice playing; its listener gets onCancel. */
    public static void stopPlayVoice() {
        getInstance().stop(true);
    }

    /**
     * The row view showing the playing voice (null: none), at position in its list; an animation
     * in the view is stopped with the voice.
     */
    public void moveAndPosition(View view, int position, int offsetX, int offsetY) {
        // Must be called after the voice starts; start's stop clears playingView.
        playingView = view;
    }

    private void start(String url, AssetFileDescriptor afd, long contentId, long durationMs, OnShortPlayerListener l) {
        // The old voice is stopped first, so its listener gets onCancel and its position is saved
        // under the old contentId before it is overwritten.
        stop(true);
        listener = l;
        longContentId = contentId;
        longDurationMs = durationMs;
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        // True from here, before preparing ends, and also when preparing fails.
        isPlaying = true;
        EventBus.getDefault().post(new PlayCommentVioceEvent());
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                // A callback from a player already replaced or stopped is ignored.
                if (p != player) {
                    return;
                }
                Integer from = longContentId >= 0 ? longPositions.get(longContentId) : null;
                if (from != null && from > 0) {
                    p.seekTo(from);
                }
                p.start();
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                if (p != player) {
                    return;
                }
                // Reaching the end clears the position, so the next play starts at 0.
                if (longContentId >= 0) {
                    longPositions.remove(longContentId);
                }
                // Taken before stop(false) clears it; stop(false) does not call onCancel.
                OnShortPlayerListener done = listener;
                stop(false);
                if (done != null) {
                    done.onComplete();
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                if (p == player) {
                    fail();
                }
                // true marks the error handled, so MediaPlayer does not call onCompletion after
                // it.
                return true;
            }
        });
        try {
            if (afd != null) {
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } else {
                mp.setDataSource(url);
            }
            mp.prepareAsync();
        } catch (Exception e) {
            // A bad source fails at once: onError runs inside the play call.
            fail();
        }
    }

    private void fail() {
        OnShortPlayerListener failed = listener;
        stop(false);
        if (failed != null) {
            failed.onError();
        }
    }

    /** Releases the player; a stopped long voice keeps its position unless it reached its end. */
    private void stop(boolean cancel) {
        // Fields are cleared before release and before the listener is told, so a listener may
        // start a new voice from its callback.
        MediaPlayer mp = player;
        OnShortPlayerListener l = listener;
        player = null;
        listener = null;
        isPlaying = false;
        if (mp != null) {
            // Only a cancel saves the position; a failure or completion does not.
            if (cancel && longContentId >= 0) {
                int position = mp.getCurrentPosition();
                // With 90000 ms, stopping at 90000 clears the entry; a length of 0 never clears
                // it.
                if (longDurationMs > 0 && position >= longDurationMs) {
                    longPositions.remove(longContentId);
                } else {
                    longPositions.put(longContentId, position);
                }
            }
            mp.release();
        }
        if (playingView != null) {
            // An ImageView's animation is its drawable; any other view's is its background.
            Drawable anim = playingView instanceof ImageView ? ((ImageView) playingView).getDrawable() : playingView.getBackground();
            if (anim instanceof AnimationDrawable) {
                ((AnimationDrawable) anim).stop();
            }
            playingView = null;
        }
        // onCancel only when a player was really running.
        if (cancel && mp != null && l != null) {
            l.onCancel();
        }
    }
}
