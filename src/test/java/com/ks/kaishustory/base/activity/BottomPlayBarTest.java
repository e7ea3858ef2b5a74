/*
 * Runs a real MusicService and a minimal page built on BaseCommonAudioColumnActivity, then plays a
 * generated WAV file through PlayingControlHelper. The tests check that the page's bottom play bar
 * shows the story name and a selected icon while playing, that the bar's button pauses and
 * resumes, and that a tap while the story is still loading pauses it. setUp gives each test a
 * fresh event bus, a created service, an empty playing list and a set-up page. tearDown destroys
 * the page and then the service. Play state is read through MusicServiceUtil, and the main looper
 * is advanced by hand until that state changes.
 */
package com.ks.kaishustory.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.ks.kaishustory.R;
import com.ks.kaishustory.base.activity.impl.BaseCommonAudioColumnActivity;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.storyaudioservice.MusicService;
import com.ks.kaishustory.storyaudioservice.MusicServiceUtil;
import com.ks.kaishustory.storyaudioservice.PlayingControlHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The bottom play bar follows the real player's state. */
@RunWith(RobolectricTestRunner.class)
public class BottomPlayBarTest {

    /** A page built on the app's own play-bar page base (bus registration, refresh on play events). */
    public static class BarActivity extends BaseCommonAudioColumnActivity {
        /**
         * Any existing layout serves; the test reads only the base class's bottomPlayBar, not this
         * page's content.
         */
        @Override
        protected int getLayoutResId() {
            return R.layout.activity_ks_common_recyclerview;
        }

        @Override
        protected String getTitleName() {
            return "bar";
        }

        @Override
        protected String getUmPageName() {
            return "bar";
        }

        @Override
        protected boolean isFragmentContainer() {
            return false;
        }

        /**
         * Left empty because the page needs no content of its own for the play bar to work.
         */
        @Override
        protected void initContentView(Bundle savedInstanceState) {
        }
    }

    /**
     * Both controllers are kept so tearDown can shut down the exact instances setUp created.
     */
    private ServiceController<MusicService> service;
    private ActivityController<BarActivity> page;

    @Before
    public void setUp() {
        // The bus is replaced before the page is built and registers on it, so play events cannot
        // reach pages left over from earlier tests.
        com.ks.kaishustory.TestKaishuApplication.freshEventBus();
        service = Robolectric.buildService(MusicService.class).create();
        // An empty list before the page exists gives the bar nothing to show, which the first
        // assertions of the playing test rely on.
        PlayingControlHelper.setPlayingList(new ArrayList<StoryBean>(), 0);
        page = Robolectric.buildActivity(BarActivity.class).setup();
    }

    @After
    public void tearDown() {
        // The page is destroyed before the service it listens to.
        page.pause().stop().destroy();
        service.destroy();
    }

    /** A story whose audio is a 30 s mono WAV (long enough not to end while the test looks). */
    private StoryBean story(String name) throws Exception {
        // 8000 samples per second for 30 s gives n = 240000 samples; at 2 bytes each plus the
        // 44-byte header, the buffer is 480044 bytes.
        int n = 8 * 30000;
        ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        // A standard RIFF/WAVE header: chunk size 36 + data bytes, a 16-byte fmt chunk, PCM format
        // 1, one channel, 8000 Hz, byte rate 16000 (8000 × 2), block align 2, 16 bits per sample,
        // then the data size. The samples stay zero from allocate, so the file is silence.
        b.put("RIFF".getBytes()).putInt(36 + n * 2).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(n * 2);
        // The same cache file is rewritten on every call.
        File wav = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bar.wav");
        try (FileOutputStream out = new FileOutputStream(wav)) {
            out.write(b.array());
        }
        StoryBean s = new StoryBean();
        s.setStoryid(7);
        s.setVoicetype(1);
        s.setStoryname(name);
        s.setPath(wav.getPath());
        return s;
    }

    /**
     * Advances looper time 50 ms per step, with a short real sleep so off-main-thread player work
     * can progress, until isPlaying matches or 10 s pass. It does not fail on timeout; the
     * caller's assertions do.
     */
    private void idleUntilPlaying(boolean playing) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (MusicServiceUtil.isPlaying() != playing && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        // no further idling: the bar changes with the state's own event, and under Robolectric the
        // audio output takes the story at once, so idling on could already reach its end
    }

    @Test
    public void barShowsThePlayingStoryAndItsPlayState() throws Exception {
        BarActivity activity = page.get();
        ImageView icon = (ImageView) activity.bottomPlayBar.findViewById(R.id.ks_play_bar_icon);
        TextView name = (TextView) activity.bottomPlayBar.findViewById(R.id.ks_play_bar_name);
        // Before anything plays, the bar shows no name and an unselected icon.
        assertEquals("", name.getText().toString());
        assertFalse(icon.isSelected());

        List<StoryBean> list = new ArrayList<>();
        list.add(story("小兔子乖乖"));
        PlayingControlHelper.setPlayingList(list, 0);
        PlayingControlHelper.play(activity);
        idleUntilPlaying(true);
        assertTrue(icon.isSelected());
        assertEquals("小兔子乖乖", name.getText().toString());

        // The bar's button pauses; the icon goes back to "play".
        icon.performClick();
        idleUntilPlaying(false);
        assertFalse(icon.isSelected());

        // A second tap resumes the story where it stopped, not from its start.
        long at = MusicServiceUtil.getCurrentPosition();
        icon.performClick();
        assertEquals(at, MusicServiceUtil.getCurrentPosition());
        idleUntilPlaying(true);
        assertTrue(icon.isSelected());
    }

    @Test
    public void barButtonPausesAStoryWhileItLoads() throws Exception {
        List<StoryBean> list = new ArrayList<>();
        list.add(story("小兔子乖乖"));
        PlayingControlHelper.setPlayingList(list, 0);
        PlayingControlHelper.play(page.get());
        // The tap comes straight after play with no idling, so the story is still being prepared
        // when the bar is pressed.
        page.get().bottomPlayBar.findViewById(R.id.ks_play_bar_icon).performClick();
        // 500 ms of looper time lets the pending start settle; the state must then be paused, not
        // playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(PlaybackState.STATE_PAUSED, MusicServiceUtil.getCurrentPlayState());
    }
}
