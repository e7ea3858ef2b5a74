/*
 * Tests the robot's list screens, each built from the intent extras the robot home passes: the
 * radio with a channel id, the sleepy channel detail, the album search by key and the dibbling
 * search. Each test builds its activity with Robolectric, stores the controller in screen for
 * tearDown, polls until the expected rows load, and then checks row names or toasts. Some tests
 * log in a new user first; the two searches do not.
 */
package com.ks.kaishustory.pages.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ks.kaishustory.R;
import com.ks.kaishustory.TestKaishuApplication;
import com.ks.kaishustory.pages.BrowseScreens;
import com.ks.kaishustory.pages.MineScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

/** The robot's list screens, each started as the robot home starts it. */
@RunWith(RobolectricTestRunner.class)
public class RobotListScreensTest {

    /**
     * Holds the controller of the screen the current test built; it stays null if a test fails
     * before assigning it, hence the check in tearDown.
     */
    private ActivityController<?> screen;

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void radio_showsTheChannelsTwoStories_andNextDropsTheOnesShown() {
        MineScreens.login(MineScreens.newUser("19921", "13600000921", "电台", "0"));
        // Channel 1 goes in as key_channel_id, the same extra the robot home's recommend icon
        // passes.
        Intent intent = new Intent(MineScreens.host(), RobotFreeListenActivity.class).putExtra("key_channel_id", 1);
        ActivityController<RobotFreeListenActivity> radio = Robolectric.buildActivity(RobotFreeListenActivity.class, intent).setup();
        screen = radio;
        RecyclerView list = radio.get().findViewById(R.id.freeList);
        // Polls because the channel's stories load asynchronously.
        MineScreens.waitFor(() -> RobotScreens.rows(list).size() == 2);
        assertEquals(Arrays.asList("小兔子乖乖", "三只小猪"), RobotScreens.rows(list));

        // the robot moves one on: 三只小猪 is shown already, only 龟兔赛跑 is new
        radio.get().findViewById(R.id.audio_next_bt).performClick();
        // After next, the list holds only the story not yet shown; 三只小猪 was already on screen, so
        // it is dropped.
        MineScreens.waitFor(() -> RobotScreens.rows(list).equals(Collections.singletonList("龟兔赛跑")));
    }

    @Test
    public void radioLike_addsAndRemovesTheStoryInTurn() {
        String uid = MineScreens.newUser("19923", "13600000923", "喜欢", "0");
        MineScreens.login(uid);
        Intent intent = new Intent(MineScreens.host(), RobotFreeListenActivity.class).putExtra("key_channel_id", 1);
        ActivityController<RobotFreeListenActivity> radio = Robolectric.buildActivity(RobotFreeListenActivity.class, intent).setup();
        screen = radio;
        MineScreens.waitFor(() -> RobotScreens.rows(radio.get().findViewById(R.id.freeList)).size() == 2);
        // Three clicks toggle like, unlike and like again. Each toast is waited for before the
        // next click, so one request finishes before the next starts.
        for (String toast : new String[]{"收藏成功", "已取消收藏", "收藏成功"}) {
            radio.get().findViewById(R.id.iv_like).performClick();
            MineScreens.waitForToast(toast);
        }
        // An odd number of clicks leaves story 101 in the user's "favorite_story" collection.
        assertTrue(TestKaishuApplication.server().state.collection(uid, "favorite_story").contains(101));
    }

    @Test
    public void sleepyChannel_showsItsChoiceStories() {
        MineScreens.login(MineScreens.newUser("19922", "13600000922", "哄睡", "0"));
        Intent intent = new Intent(MineScreens.host(), SleepyChannelsDetailActivity.class).putExtra(SleepyChannelsDetailActivity.KEY_CHANNEL_ID, 2);
        ActivityController<SleepyChannelsDetailActivity> sleepy = Robolectric.buildActivity(SleepyChannelsDetailActivity.class, intent).setup();
        screen = sleepy;
        // The detail screen ends up with two fragments; the first is the SleepyChoiceFragment,
        // which is read only after both are present.
        MineScreens.waitFor(() -> sleepy.get().getSupportFragmentManager().getFragments().size() == 2);
        SleepyChoiceFragment choice = (SleepyChoiceFragment) sleepy.get().getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = choice.getView().findViewById(R.id.robot_list);
        // Waits for three rows, then checks their order.
        MineScreens.waitFor(() -> RobotScreens.rows(list).size() == 3);
        assertEquals(Arrays.asList("小兔子乖乖", "小蝌蚪找妈妈", "恐龙的一天"), RobotScreens.rows(list));
    }

    @Test
    public void albumSearch_pagesTheAlbumsOfTheKeyword() {
        Intent intent = new Intent(MineScreens.host(), RobotMoreStoryAblumListActivity.class).putExtra("searchKey", "经典");
        ActivityController<RobotMoreStoryAblumListActivity> albums = Robolectric.buildActivity(RobotMoreStoryAblumListActivity.class, intent).setup();
        screen = albums;
        // The title shows the search key passed in the searchKey extra.
        assertEquals("经典", ((TextView) albums.get().findViewById(R.id.ks_title_text)).getText().toString());
        RecyclerView list = albums.get().findViewById(R.id.recyclerView);
        // Waits for a known hit, then checks that every name shown contains the key.
        MineScreens.waitFor(() -> RobotScreens.rows(list).contains("经典童话"));
        for (String name : RobotScreens.rows(list)) {
            assertTrue(name, name.contains("经典"));
        }
    }

    @Test
    public void dibblingSearch_listsTheStoriesOfTheKeyword() {
        ActivityController<DibblingHomeActivity> dibbling = Robolectric.buildActivity(DibblingHomeActivity.class).setup();
        screen = dibbling;
        // Types the word into the search field before tapping search; the list then fills
        // asynchronously.
        MineScreens.type(dibbling.get(), R.id.dibbling_search_et, "西游");
        dibbling.get().findViewById(R.id.dibbling_search_btn).performClick();
        RecyclerView list = dibbling.get().findViewById(R.id.recyclerView);
        MineScreens.waitFor(() -> RobotScreens.rows(list).contains("西游记·石猴出世"));
        for (String name : RobotScreens.rows(list)) {
            assertTrue(name, name.contains("西游"));
        }
    }

    @Test
    public void dibblingSearch_forAWordWithNoHitSaysSo() {
        ActivityController<DibblingHomeActivity> dibbling = Robolectric.buildActivity(DibblingHomeActivity.class).setup();
        screen = dibbling;
        MineScreens.type(dibbling.get(), R.id.dibbling_search_et, "没有这个词");
        dibbling.get().findViewById(R.id.dibbling_search_btn).performClick();
        // The no-result message is looked up among all texts of the list, not among its row names.
        RecyclerView list = dibbling.get().findViewById(R.id.recyclerView);
        // laid out as the screen draws it (with its item animator)
        MineScreens.waitFor(() -> BrowseScreens.texts(list).contains("没有搜索到相关内容"));
    }
}
