package com.ks.kaishustory.storyaudioservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.session.PlaybackState;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ks.kaishustory.R;
import com.ks.kaishustory.TestKaishuApplication;
import com.ks.kaishustory.bean.ScreenLockFinishBean;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.pages.MineScreens;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.FavorStoryCacheUtil;
import com.ks.kaishustory.utils.SPUtils;
import com.like.LikeButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** The lock screen as the music service shows it: a story plays, then the screen goes off. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {

    private Application app;
    private ServiceController<MusicService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MusicService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
        MusicServiceUtil.removeAllPlayingCallBack();
        // Playing list, mode and login are static; resetting them keeps one test's state out of
        // the next.
        PlayingControlHelper.setPlayingList(null, 0);
        PlayingControlHelper.playMode = null;
        MineScreens.logout();
    }

    /** A mono 8 kHz 16-bit WAV of the given length, as a downloaded story. */
    private StoryBean story(int id, String name, int millis) throws Exception {
        // 8 kHz is 8 samples a millisecond, 2 bytes each: 20000 ms gives 160000 samples, 320000
        // data bytes, 320044 with the header.
        int n = 8 * millis;
        ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        // 44-byte header: RIFF size is 36 plus the data bytes, a 16-byte fmt chunk of PCM (1), one
        // channel, 8000 Hz, 16000 bytes a second, 2-byte blocks, 16 bits. The samples are left
        // zero.
        b.put("RIFF".getBytes()).putInt(36 + n * 2).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(n * 2);
        // Named by id, so a story with the same id overwrites the file.
        File wav = new File(app.getCacheDir(), id + ".wav");
        try (FileOutputStream out = new FileOutputStream(wav)) {
            out.write(b.array());
        }
        StoryBean s = new StoryBean();
        s.setStoryid(id);
        s.setStoryname(name);
        s.setVoicetype(1);
        s.setPath(wav.getPath());
        return s;
    }

    /** Runs the main looper (and so the player's clock) until the condition holds, 10 s at most. */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // Wall-clock limit, while the looper's clock moves 1 ms a turn; the sleep lets the
        // player's and the start thread's work run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Fails the test instead of looping forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            Thread.sleep(1);
        }
    }

    /** Plays the list in the mode, then the screen goes off: the screen the service starts. */
    private Intent playThenScreenOff(Integer mode, StoryBean... stories) throws Exception {
        List<StoryBean> list = new ArrayList<>();
        for (StoryBean s : stories) {
            list.add(s);
        }
        // the app's start thread fills an unset mode from the saved one: the user's choice comes after
        runUntil(() -> PlayingControlHelper.playMode != null);
        PlayingControlHelper.playMode = mode;
        PlayingControlHelper.setPlayingList(list, 0);
        PlayingControlHelper.play(app);
        runUntil(MusicServiceUtil::isPlaying);
        // The broadcast is delivered by idle; the service starts the lock screen only because a
        // story is playing.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
        // from here frames move the clock no further (else the player would play on with each one)
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        return started;
    }

    private static LockScreenActivity show(Intent intent) {
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(LockScreenActivity.class, intent).setup().get();
    }

    private static String text(LockScreenActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsThePlayingStory_controlsPlayback_favours_andFinishesOnItsEvent() throws Exception {
        MineScreens.login("10002");
        LockScreenActivity screen = show(playThenScreenOff(PlayingControlHelper.MODE_REPEAT_LIST,
                story(101, "小兔子乖乖", 20000), story(102, "三只小猪", 20000)));
        assertEquals("小兔子乖乖", text(screen, R.id.tv_content_title));
        // Selected means playing.
        assertTrue(screen.findViewById(R.id.iv_play_stop).isSelected());

        // play/pause pauses the story, and plays it on again
        View playStop = screen.findViewById(R.id.iv_play_stop);
        playStop.performClick();
        assertFalse(playStop.isSelected());
        assertEquals(PlaybackState.STATE_PAUSED, MusicServiceUtil.getCurrentPlayState());
        playStop.performClick();
        assertTrue(playStop.isSelected());
        assertEquals(PlaybackState.STATE_PLAYING, MusicServiceUtil.getCurrentPlayState());

        // next plays the second story
        screen.findViewById(R.id.iv_next).performClick();
        assertEquals("三只小猪", text(screen, R.id.tv_content_title));
        assertEquals(1, PlayingControlHelper.getPlayingIndex());

        // the mode button goes on to single repeat, and is saved
        screen.findViewById(R.id.iv_play_mode).performClick();
        assertEquals(PlayingControlHelper.MODE_REPEAT_ONE, PlayingControlHelper.playMode);
        // The mode is saved under "PLAY_MODE"; 0 is only the default for the read.
        assertEquals(PlayingControlHelper.MODE_REPEAT_ONE, SPUtils.get("PLAY_MODE", 0));

        // the heart adds the story to the user's favourites, then takes it out again
        LikeButton heart = (LikeButton) screen.findViewById(R.id.iv_favour);
        // The server's live set of user 10002's favourites, read after each click.
        Set<Object> favourites = TestKaishuApplication.server().state.collection("10002", "favorite_story");
        heart.performClick();
        // Favouring goes through the server and is not done when the click returns; waiting on the
        // local cache orders the checks.
        runUntil(() -> FavorStoryCacheUtil.containInFavorStoryList(102));
        assertTrue(favourites.contains(102) && heart.isLiked());
        heart.performClick();
        runUntil(() -> !FavorStoryCacheUtil.containInFavorStoryList(102));
        assertFalse(favourites.contains(102) || heart.isLiked());

        // the service's finish event sends the user home and closes the screen
        BusProvider.getInstance().post(new ScreenLockFinishBean());
        assertTrue(screen.isFinishing());
        // Finishing also starts the home screen.
        assertTrue(shadowOf(screen).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void sequenceModeStopsAtBothEnds_andAScreenShownWhenNothingPlaysCloses() throws Exception {
        Intent intent = playThenScreenOff(PlayingControlHelper.MODE_LIST_ONE,
                story(101, "小兔子乖乖", 20000), story(102, "三只小猪", 20000));
        LockScreenActivity screen = show(intent);
        View previous = screen.findViewById(R.id.iv_previous);
        View next = screen.findViewById(R.id.iv_next);
        // In sequence mode, previous has no listener on the first story, and next has none on the
        // last.
        assertFalse(previous.hasOnClickListeners());
        next.performClick();
        assertFalse(next.hasOnClickListeners());
        assertTrue(previous.hasOnClickListeners());
        assertFalse(screen.isFinishing());

        // Once paused, a screen shown from the same intent closes at once.
        MusicServiceUtil.pausePlay(app);
        assertTrue(show(intent).isFinishing());
    }
}
