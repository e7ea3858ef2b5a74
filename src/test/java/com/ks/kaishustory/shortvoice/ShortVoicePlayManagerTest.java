/*
 * Robolectric tests check that the static ShortVoicePlayManager plays one voice at a time. A new
 * voice cancels the one that is playing, a voice that finishes completes, and an unknown one
 * errors. The EventBus subscriber and each listener write to one shared log, so the order of
 * events and callbacks can be asserted as a single string. setUp registers the test on EventBus
 * and gives Robolectric's media player a length for two URLs. Time is moved only by idling the
 * main looper.
 */
package com.ks.kaishustory.shortvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import com.ks.kaishustory.event.PlayCommentVioceEvent;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** One voice at a time; MediaPlayer is Robolectric's, told each voice's length. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShortVoicePlayManagerTest {

    /**
     * Shared by the subscriber and every listener, so the log shows the order of events and
     * callbacks across both voices.
     */
    private final List<String> log = new ArrayList<>();

    @Subscribe
    public void on(PlayCommentVioceEvent e) {
        log.add("event");
    }

    private ShortVoicePlayManager.OnShortPlayerListener listener(final String name) {
        return new ShortVoicePlayManager.OnShortPlayerListener() {
            public void onComplete() {
                log.add(name + " complete");
            }

            public void onError() {
                log.add(name + " error");
            }

            public void onCancel() {
                log.add(name + " cancel");
            }
        };
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
        for (String url : new String[]{"http://localhost/a.m4a", "http://localhost/b.m4a"}) {
            // Each known URL lasts 3000 ms and is prepared after a 100 ms delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 100));
        }
    }

    @After
    public void tearDown() {
        // Playback is stopped and the test unregistered, so that the static player and the
        // subscription do not carry into the next test.
        ShortVoicePlayManager.stopPlayVoice();
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void newVoice_cancelsThePlayingOne_andCompletes() {
        ShortVoicePlayManager.playVoice("http://localhost/a.m4a", listener("a"));
        // At 1000 ms voice a is still playing, so starting b cancels it and logs "a cancel" after
        // a's event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        ShortVoicePlayManager.playVoice("http://localhost/b.m4a", listener("b"));
        assertTrue(ShortVoicePlayManager.isPlaying);
        // 5000 ms covers b's 100 ms preparation plus its 3000 ms length, so b completes and
        // isPlaying turns false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertFalse(ShortVoicePlayManager.isPlaying);
        assertEquals("[event, a cancel, event, b complete]", log.toString());
    }

    @Test
    public void unknownVoice_reportsError() {
        // The URL has no media info, so the player fails and the listener hears onError.
        ShortVoicePlayManager.playVoice("http://localhost/none.m4a", listener("x"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShortVoicePlayManager.isPlaying);
        assertTrue(log.toString(), log.contains("x error"));
    }
}
