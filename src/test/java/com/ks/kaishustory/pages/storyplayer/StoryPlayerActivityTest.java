/*
 * Robolectric tests of the story player page, which reads what to show from the shared
 * PlayingControlHelper. The first test fills the playing list and title directly, opens the page
 * the way a product page does, and checks that the name follows next and previous and that the
 * product link opens the product detail page. The second test creates the real MusicService, plays
 * and then pauses a story, and checks that the page shows the paused story's length.
 */
package com.ks.kaishustory.pages.storyplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.session.PlaybackState;
import android.view.View;
import android.widget.TextView;

import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.pages.MinePages;
import com.ks.kaishustory.storyaudioservice.MusicService;
import com.ks.kaishustory.storyaudioservice.MusicServiceTest;
import com.ks.kaishustory.storyaudioservice.MusicServiceUtil;
import com.ks.kaishustory.storyaudioservice.PlayingControlHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoryPlayerActivityTest {

    /**
     * Builds a bare story bean holding only an id and a name, which is all the player needs to
     * show it.
     */
    private static StoryBean story(int id, String name) {
        StoryBean story = new StoryBean();
        story.setStoryid(id);
        story.setStoryname(name);
        return story;
    }

    @Test
    public void showsTheCurrentStoryMovesThroughTheListAndLeadsBackToItsProduct() {
        List<StoryBean> list = new ArrayList<>();
        list.add(story(101, "小兔子乖乖"));
        list.add(story(102, "三只小猪"));
        // The album is cleared so the list and title set below are what the page shows.
        PlayingControlHelper.setAblumBean(null);
        // A list of two stories starting at index 0, so the page opens on the first story and next
        // moves to the second.
        PlayingControlHelper.setPlayingList(list, false, 0);
        PlayingControlHelper.setTitle("今日故事");

        StoryPlayerActivity.showFromProduct(RuntimeEnvironment.getApplication(), "9002");
        // showFromProduct only records a start on the application; that intent is taken back and
        // the activity is built from it, so the product id travels in its extras.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        StoryPlayerActivity activity = Robolectric.buildActivity(StoryPlayerActivity.class, intent).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.mNameTv);
        assertEquals("今日故事", ((TextView) activity.findViewById(R.id.bar_title)).getText().toString());
        assertEquals("小兔子乖乖", name.getText().toString());

        activity.findViewById(R.id.mNextBtn).performClick();
        assertEquals("三只小猪", name.getText().toString());
        // Next moves the shared helper's playing story as well, not only the label.
        assertEquals(102, PlayingControlHelper.getPlayingStory().getStoryid());
        activity.findViewById(R.id.mPreBtn).performClick();
        assertEquals("小兔子乖乖", name.getText().toString());

        View product = activity.findViewById(R.id.tv_commodity_info);
        assertEquals(View.VISIBLE, product.getVisibility());
        product.performClick();
        assertEquals("com.ks.kaishustory.pages.vipproduct.VipProductDetailActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void opensOnAPausedStoryWithItsPositionAndLength() throws Exception {
        // Robolectric's controller creates the service without starting it; the finally block
        // destroys it so it cannot carry into later tests.
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class).create();
        try {
            PlayingControlHelper.setPlayingList(Collections.singletonList(MusicServiceTest.story(103, 60000)), 0);
            PlayingControlHelper.play(RuntimeEnvironment.getApplication());
            // paused as soon as it starts: playing on under the test clock can end in ExoPlayer's "stuck buffering"
            MinePages.waitFor(() -> MusicServiceUtil.isPlaying() || MusicServiceUtil.getCurrentPlayState() == PlaybackState.STATE_BUFFERING);
            MusicServiceUtil.pausePlay(null);
            // The test waits for both the paused state and a known duration, so the page has a
            // length to show when it is built.
            MinePages.waitFor(() -> MusicServiceUtil.getCurrentPlayState() == PlaybackState.STATE_PAUSED && MusicServiceUtil.getDuration() > 0);
            StoryPlayerActivity activity = Robolectric.buildActivity(StoryPlayerActivity.class).setup().get();
            // A 60000 ms story is shown in minutes and seconds as 01:00.
            assertEquals("01:00", ((TextView) activity.findViewById(R.id.mLengthTv)).getText().toString());
        } finally {
            service.destroy();
        }
    }
}
