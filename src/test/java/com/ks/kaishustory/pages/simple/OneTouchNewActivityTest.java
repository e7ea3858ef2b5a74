/*
 * Tests the one-touch screen's six slots. Each slot pairs an image from BALLS with a name text
 * from NAMES at the same index, and its tag holds either an AblumBean or a StoryBean once the
 * random picks load. The first test checks that each name matches its tag, runs the clock until
 * the plane takes a tap, then plays the first story slot and opens the first album slot. The
 * second test loads the screen five times and checks that every story slot has a voice url.
 */
package com.ks.kaishustory.pages.simple;

import static com.ks.kaishustory.pages.BrowseScreens.started;
import static com.ks.kaishustory.pages.BrowseScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.widget.TextView;

import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.pages.list.SystemAblumListActivity;
import com.ks.kaishustory.storyaudioservice.PlayingControlHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OneTouchNewActivityTest {

    /**
     * Index i in BALLS and index i in NAMES belong to the same slot.
     */
    private static final int[] BALLS = {R.id.simpleDraweeView1, R.id.simpleDraweeView2, R.id.simpleDraweeView3,
            R.id.simpleDraweeView4, R.id.simpleDraweeView5, R.id.simpleDraweeView6};
    private static final int[] NAMES = {R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4,
            R.id.textView5, R.id.textView6};

    @Test
    public void tappingThePlaneBringsOutSixRandomStoriesAndAlbumsToPlayOrOpen() {
        OneTouchNewActivity page = Robolectric.buildActivity(OneTouchNewActivity.class).setup().get();
        // A tag on the sixth slot is taken as the sign that every slot has been filled.
        waitFor(() -> page.findViewById(R.id.simpleDraweeView6).getTag() != null);
        for (int i = 0; i < 6; i++) {
            Object item = page.findViewById(BALLS[i]).getTag();
            // Any tag that is not an album is cast to StoryBean.
            String name = item instanceof AblumBean ? ((AblumBean) item).getAblumname() : ((StoryBean) item).getStoryname();
            assertEquals(name, ((TextView) page.findViewById(NAMES[i])).getText().toString());
        }

        // the plane takes a tap once it bobs; the balls come out after it
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        page.findViewById(R.id.view_plane).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        for (int i = 0; i < 6; i++) {
            View ball = page.findViewById(BALLS[i]);
            if (ball.getTag() instanceof StoryBean) {
                ball.performClick();
                // Tapping a story slot makes that story the one playing.
                assertEquals(((StoryBean) ball.getTag()).getStoryid(), PlayingControlHelper.getPlayingStory().getStoryid());
                assertEquals(View.VISIBLE, page.findViewById(NAMES[i]).getVisibility());
                // Only the first story slot is checked. If no slot holds a story, nothing is
                // asserted.
                break;
            }
        }
        for (int ball : BALLS) {
            if (page.findViewById(ball).getTag() instanceof AblumBean) {
                page.findViewById(ball).performClick();
                // Only the first album slot is tapped, and it must start the album's story list.
                assertEquals(SystemAblumListActivity.class.getName(), started(page));
                break;
            }
        }
    }

    @Test
    public void everyStorySlotHoldsAStoryTheGuestCanPlay() {
        // a slot plays its story with no fee check: paid stories not bought come without a voice
        for (int load = 0; load < 5; load++) {
            // Picks change from load to load, so five separate loads cover more stories.
            OneTouchNewActivity page = Robolectric.buildActivity(OneTouchNewActivity.class).setup().get();
            waitFor(() -> page.findViewById(R.id.simpleDraweeView6).getTag() != null);
            for (int ball : BALLS) {
                Object item = page.findViewById(ball).getTag();
                if (item instanceof StoryBean) {
                    // The story name is the failure message. The voice url must not be the empty
                    // string.
                    assertNotEquals(((StoryBean) item).getStoryname(), "", ((StoryBean) item).getVoiceurl());
                }
            }
        }
    }
}
