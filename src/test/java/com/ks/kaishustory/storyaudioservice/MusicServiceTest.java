/*
 * Drives MusicService under Robolectric with real WAV files and records everything it reports in
 * one ordered log: the EventBus events (player state and the lock-screen beans) and the playing
 * callbacks registered through MusicServiceUtil. setUp waits for the play mode to be filled,
 * registers both listeners and creates the service. Each test then sets a mode, hands a list to
 * PlayingControlHelper and advances the main looper with runUntil until an expected entry appears.
 * tearDown destroys the service and clears the callbacks, list and mode, because these are static
 * and would carry into the next test.
 */
package com.ks.kaishustory.storyaudioservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.media.session.PlaybackState;
import android.os.Looper;
import com.ks.kaishustory.bean.ScreenLockBean;
import com.ks.kaishustory.bean.ScreenLockFinishBean;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.event.EXOPlayStateEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The music service playing WAV files through the real ExoPlayer under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    /**
     * Written by the subscribers and the callback. Entries are plain strings, so tests can check
     * both presence and order with contains and indexOf. For example, state 3 reported for voice 1
     * is logged as "exo3@1".
     */
    private final List<String> log = new ArrayList<>();
    private ServiceController<MusicService> controller;
    private Application app;

    @Subscribe
    public void on(EXOPlayStateEvent e) {
        log.add("exo" + e.state + "@" + e.voiceId);
    }

    @Subscribe
    public void on(ScreenLockBean e) {
        log.add("lock" + e.isPlaying);
    }

    @Subscribe
    public void on(ScreenLockFinishBean e) {
        log.add("lockFinish");
    }

    /**
     * Only begin, completion, over and error are logged; status and progress changes are ignored.
     */
    private final Callback callback = new Callback() {
        public void onPlayBegin(String playId, int playStatus) {
            log.add("begin" + playId);
            // Because screenOff runs inside the begin callback, the screen-off receivers see a
            // story that is already playing.
            if (playId.equals("1")) {
                // playing now: the screen goes off
                screenOff();
            }
        }

        public void onPlaybackStatusChanged(String playId, int playStatus, int errorCode) {
        }

        public void onProgress(String playId, int playStatus, long count, long max) {
        }

        public void onCompletion(String playId, int playStatus, String lastId) {
            // Logged as done<lastId>-><playId>, so finishing story 1 with story 2 next gives
            // "done1->2". The tests expect the last story of the list to report itself, giving
            // "done2->2" just before "over".
            log.add("done" + lastId + "->" + playId);
        }

        public void onPlayOver() {
            log.add("over");
        }

        public void onError(String playId, int errorCode, String exception) {
            log.add("error" + playId);
        }
    };

    @Before
    public void setUp() throws InterruptedException {
        app = RuntimeEnvironment.getApplication();
        // the app's start thread fills an unset play mode from the saved one: each test's mode comes after
        long end = System.currentTimeMillis() + 10000;
        // Polls every 5 ms for at most 10 s. On timeout the loop just ends and setUp goes on with
        // whatever mode is set.
        while (PlayingControlHelper.playMode == null && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        EventBus.getDefault().register(this);
        // Drops callbacks left behind by an earlier test before adding this one, so no entry is
        // logged twice.
        MusicServiceUtil.removeAllPlayingCallBack();
        MusicServiceUtil.addPlayingCallback(callback);
        // create() only runs the service's onCreate; playback starts later through
        // PlayingControlHelper.play.
        controller = Robolectric.buildService(MusicService.class).create();
    }

    @After
    public void tearDown() {
        controller.destroy();
        EventBus.getDefault().unregister(this);
        MusicServiceUtil.removeAllPlayingCallBack();
        // The list and mode are static. Resetting them keeps one test's state out of the next, and
        // a null mode makes the next setUp wait again.
        PlayingControlHelper.setPlayingList(null, 0);
        PlayingControlHelper.playMode = null;
    }

    /** A story whose downloaded audio is a mono 8 kHz 16-bit WAV of the given length. */
    public static StoryBean story(int id, int millis) throws Exception {
        // At 8 kHz there are 8 samples per millisecond, 2 bytes each. For example, 300 ms gives
        // 2400 samples, which is 4800 data bytes after the 44-byte header.
        int n = 8 * millis;
        ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        // RIFF size 36 plus the data size, PCM format 1, one channel, 8000 Hz, byte rate 16000
        // (8000 × 2), block align 2 and 16 bits. The buffer is allocated zeroed, so the samples
        // are silence of the given length.
        b.put("RIFF".getBytes()).putInt(36 + n * 2).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(n * 2);
        // The file is named after the story id, so a second call with the same id overwrites the
        // first file.
        File wav = new File(RuntimeEnvironment.getApplication().getCacheDir(), id + ".wav");
        try (FileOutputStream out = new FileOutputStream(wav)) {
            out.write(b.array());
        }
        StoryBean s = new StoryBean();
        s.setStoryid(id);
        s.setVoicetype(1);
        s.setPath(wav.getPath());
        return s;
    }

    /** Runs the main looper (and so ExoPlayer's clock) until the log holds entry, 10 s at most. */
    private void runUntil(String entry) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!log.contains(entry) && System.currentTimeMillis() < end) {
            // Each pass moves the paused main looper's clock on by 50 ms, then sleeps 5 ms of real
            // time so the player's own threads can post back. On timeout the method returns
            // quietly and leaves the failure to the asserts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** Delivers SCREEN_OFF at once to the receivers registered for it. */
    private void screenOff() {
        Intent off = new Intent(Intent.ACTION_SCREEN_OFF);
        // Calls onReceive directly on the current thread instead of sending a broadcast, so the
        // service has reacted before the caller goes on.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(off)) {
            receiver.onReceive(app, off);
        }
    }

    private void play(StoryBean... list) {
        List<StoryBean> stories = new ArrayList<>();
        for (StoryBean s : list) {
            stories.add(s);
        }
        // Index 0 starts playback at the first story given.
        PlayingControlHelper.setPlayingList(stories, 0);
        PlayingControlHelper.play(app);
    }

    @Test
    public void sequence_playsListToItsEnd_withEvents() throws Exception {
        PlayingControlHelper.playMode = PlayingControlHelper.MODE_LIST_ONE;
        play(story(1, 300), story(2, 300));
        // Waits for lockFinish, then checks the log for both stories' state events, the handover
        // from 1 to 2 and the final completion just before "over".
        runUntil("lockFinish");
        assertTrue(log.toString(), log.contains("exo3@1"));
        assertTrue(log.toString(), log.contains("done1->2"));
        assertTrue(log.toString(), log.contains("begin2"));
        assertTrue(log.toString(), log.contains("exo4@2"));
        assertEquals("done2->2", log.get(log.indexOf("over") - 1));
        // The lock bean is posted with true while playing and later with false; comparing the
        // indexes checks that order.
        assertTrue(log.toString(), log.indexOf("lockfalse") > log.indexOf("locktrue"));
        assertEquals(PlaybackState.STATE_STOPPED, MusicServiceUtil.getCurrentPlayState());
    }

    @Test
    public void screenOff_startsLockScreenOnlyWhilePlaying() throws Exception {
        PlayingControlHelper.playMode = PlayingControlHelper.MODE_LIST_ONE;
        play(story(1, 300));
        runUntil("lockFinish");
        // The screen went off during story 1's begin, which started the lock screen activity.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MusicService.LOCK_SCREEN_ACTIVITY, started.getComponent().getClassName());

        // Once the list has ended, another screen-off starts nothing.
        screenOff();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void storyWithoutAudio_reportsError() {
        // No path is set, so the story has no audio. The error state and the error callback are
        // checked right after play, without running the looper.
        StoryBean silent = new StoryBean();
        silent.setStoryid(4);
        play(silent);
        assertEquals(PlaybackState.STATE_ERROR, MusicServiceUtil.getCurrentPlayState());
        assertTrue(log.contains("error4"));
    }
}
