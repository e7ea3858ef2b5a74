/*
 * Opens the radio page from the host on a chosen channel and reads each channel fragment's list.
 * channel looks a fragment up by class among those the fragment manager holds and returns its
 * recycler, so that fragment must already be attached with a view. The first test checks the three
 * tab titles, the sleep channel's five stories, that story 1131 starts playing and the wake-up
 * channel's two songs. The second checks that opening on the listen channel leaves the pager on
 * page 1.
 */
package com.ks.kaishustory.pages.broadcastingstation;

import static com.ks.kaishustory.pages.BrowseScreens.follow;
import static com.ks.kaishustory.pages.BrowseScreens.host;
import static com.ks.kaishustory.pages.BrowseScreens.texts;
import static com.ks.kaishustory.pages.BrowseScreens.waitFor;
import static com.ks.kaishustory.pages.BrowseScreens.waitNames;
import static com.ks.kaishustory.pages.MinePages.idle;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.ks.kaishustory.R;
import com.ks.kaishustory.storyaudioservice.PlayingControlHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BroadcastingStationActivityTest {

    /**
     * Returns the recycler of the first attached fragment of the given class, and fails the test
     * with an AssertionError naming the class if none is attached.
     */
    private static RecyclerView channel(BroadcastingStationActivity page, Class<?> fragment) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) {
                return f.getView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError("no " + fragment.getSimpleName());
    }

    @Test
    public void radioHasThreeChannelsAndOpeningTheSleepChannelPlaysIt() {
        Activity home = host();
        // SKIP_COAXSLEEP opens the page on the sleep channel, which starts playback by itself.
        BroadcastingStationActivity.startActivity(home, BroadcastingStationActivity.SKIP_COAXSLEEP);
        BroadcastingStationActivity page = follow(home, BroadcastingStationActivity.class);
        assertEquals(Arrays.asList("叫早", "随心听", "哄睡"), texts(page.findViewById(R.id.tabs)));

        RecyclerView sleep = channel(page, CoaxSleepFragment.class);
        assertEquals(Arrays.asList("晚安·月亮船", "晚安·小星星", "晚安·摇篮曲", "晚安·数羊羊", "晚安·森林音乐会"), waitNames(sleep, 5));
        // Playback starts asynchronously, so this polls until the playing story is 1131; the title
        // then names the channel that is playing.
        waitFor(() -> PlayingControlHelper.getPlayingStory() != null && PlayingControlHelper.getPlayingStory().getStoryid() == 1131);
        assertEquals("哄睡", PlayingControlHelper.getTitle());

        // The wake-up fragment is found even though it is not the shown page, so its list has
        // loaded too.
        RecyclerView wakeUp = channel(page, MoringCallFragment.class);
        assertEquals(Arrays.asList("早安儿歌·起床啦", "早安儿歌·刷牙歌"), waitNames(wakeUp, 2));
    }

    @Test
    public void openedOnAChannelTheRadioStaysOnIt() {
        Activity home = host();
        BroadcastingStationActivity.startActivity(home, BroadcastingStationActivity.SKIP_TO_LISENTOHEART);
        BroadcastingStationActivity page = follow(home, BroadcastingStationActivity.class);
        waitNames(channel(page, ListenToHeartFragment.class), 1);
        // Waits half a second after the list loads so that any later page switch would already
        // have happened when the pager index is read.
        idle(500);
        assertEquals(1, ((ViewPager) page.findViewById(R.id.viewpager)).getCurrentItem());
    }
}
