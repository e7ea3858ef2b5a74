/*
 * Tests the recently listened screen, a pager with a story tab and a course tab fed from the local
 * listening history table. setUp clears that table and logs in, and tearDown logs out. listen
 * writes a history entry as the player would. The tests check counts in tab titles, loading ten at
 * a time, playing and removing a row, that stories the music service played appear here and on the
 * add-to-album list, and that a history of only courses opens on the course tab.
 */
package com.ks.kaishustory.pages.mylistened;

import static com.ks.kaishustory.pages.MinePages.follow;
import static com.ks.kaishustory.pages.MinePages.host;
import static com.ks.kaishustory.pages.MinePages.idle;
import static com.ks.kaishustory.pages.MinePages.login;
import static com.ks.kaishustory.pages.MinePages.names;
import static com.ks.kaishustory.pages.MinePages.row;
import static com.ks.kaishustory.pages.MinePages.started;
import static com.ks.kaishustory.pages.MinePages.texts;
import static com.ks.kaishustory.pages.MinePages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.session.PlaybackState;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.base.fragment.impl.AbstractLinearRecycleViewFregmengTwinkling;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.db.KSStoryDatabaseHelper;
import com.ks.kaishustory.pages.BrowseScreens;
import com.ks.kaishustory.pages.mycollection.MyPagerAdapter;
import com.ks.kaishustory.pages.myablum.BabyStoryListActivity;
import com.ks.kaishustory.pages.storyplayer.StoryPlayerActivity;
import com.ks.kaishustory.storyaudioservice.MusicService;
import com.ks.kaishustory.storyaudioservice.MusicServiceTest;
import com.ks.kaishustory.storyaudioservice.MusicServiceUtil;
import com.ks.kaishustory.storyaudioservice.PlayingControlHelper;
import com.ks.kaishustory.utils.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyLatestPlayActivityTest {

    /**
     * The database helper's shared instance. The screen reads the same one, so rows written here
     * are the rows it lists.
     */
    private final KSStoryDatabaseHelper history = KSStoryDatabaseHelper.getInstance();

    @Before
    public void setUp() {
        // Empties the history table so that every test starts its counts at zero.
        history.getWritableDatabase().delete("listened_story", null, null);
        login("10001");
    }

    @After
    public void tearDown() {
        KaishuApplication.setLogined(null, false);
    }

    /** Listened to now (the player records each story it plays). */
    private void listen(int id, String name, int voicetype) {
        StoryBean story = new StoryBean();
        story.setStoryid(id);
        story.setStoryname(name);
        story.setVoicetype(voicetype);
        // The voice URL is built from the id, which the play test reads back as
        // media/audio/105.mp3.
        story.setVoiceurl("media/audio/" + id + ".mp3");
        history.saveListnedStory(story);
        idle(2);
    }

    private static MyLatestPlayActivity open() {
        Activity mine = host();
        CommonUtils.startActivity(MyLatestPlayActivity.class, mine);
        return follow(mine, MyLatestPlayActivity.class);
    }

    private static ViewPager pager(MyLatestPlayActivity page) {
        return page.findViewById(R.id.viewpager);
    }

    private static String title(MyLatestPlayActivity page, int tab) {
        return pager(page).getAdapter().getPageTitle(tab).toString();
    }

    private static RecyclerView list(MyLatestPlayActivity page, int tab) {
        // Each tab page is a recycler fragment taken from the shared collection pager adapter.
        return ((AbstractLinearRecycleViewFregmengTwinkling<?>) ((MyPagerAdapter) pager(page).getAdapter())
                .getItem(tab)).getRecyclerView();
    }

    @Test
    public void listenedStoriesAreCountedPagedPlayedAndTakenOut() {
        for (int i = 1; i <= 12; i++) {
            listen(100 + i, "故事" + i, StoryBean.VOICETYPE_STORY);
        }
        // A lesson and a video course both count under the course tab, which gives 课程 2, while
        // stories count 12.
        listen(401, "微课1", StoryBean.VOICETYPE_MMWEIKE);
        listen(701, "课程1", StoryBean.VOICETYPE_VIDEO_COURSE);

        MyLatestPlayActivity page = open();
        assertEquals("故事 12", title(page, 0));
        assertEquals("课程 2", title(page, 1));
        RecyclerView stories = list(page, 0);
        // ten a page, the latest first; the rest come when the list reaches its end
        waitFor(() -> names(stories).size() == 12);
        List<String> names = names(stories);
        // 故事12 was saved last and comes first, and 故事1 was saved first and comes last.
        assertEquals("故事12", names.get(0));
        assertEquals("故事1", names.get(11));

        // Playing a row hands the whole list of 12 to the player, positioned on story 105, and
        // starts the player screen.
        row(stories, "故事5").performClick();
        assertEquals(105, PlayingControlHelper.getPlayingStory().getStoryid());
        assertEquals("media/audio/105.mp3", PlayingControlHelper.getPlayingStory().getVoiceurl());
        assertEquals(12, PlayingControlHelper.getPlayingList().size());
        assertEquals(StoryPlayerActivity.class.getName(), started(page));

        // Removing deletes the entry from the database, so both the count and the title drop to
        // 11.
        row(stories, "故事5").findViewById(R.id.tv_item_remove).performClick();
        waitFor(() -> names(stories).size() == 11 && title(page, 0).equals("故事 11"));
        assertEquals(11, history.getListnedStorysCount(false));
    }

    @Test
    public void storiesThatPlayedShowNewestFirstHereAndToAddToMyAlbum() throws Exception {
        StoryBean first = MusicServiceTest.story(101, 300);
        first.setStoryname("小兔子乖乖");
        StoryBean second = MusicServiceTest.story(102, 300);
        second.setStoryname("三只小猪");
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class).create();
        // In this mode playback ends after the list, which the wait for STATE_STOPPED relies on.
        // The mode is set back to null afterwards.
        PlayingControlHelper.playMode = PlayingControlHelper.MODE_LIST_ONE;
        PlayingControlHelper.setPlayingList(Arrays.asList(first, second), 0);
        PlayingControlHelper.play(host());
        waitFor(() -> MusicServiceUtil.getCurrentPlayState() == PlaybackState.STATE_STOPPED);
        // Destroyed once playback has stopped, so the service does not keep running while the
        // screen is checked.
        service.destroy();
        PlayingControlHelper.playMode = null;

        MyLatestPlayActivity page = open();
        assertEquals("故事 2", title(page, 0));
        // Played 101 and then 102, so 102 (三只小猪) is the newest and comes first.
        waitFor(() -> names(list(page, 0)).equals(Arrays.asList("三只小猪", "小兔子乖乖")));
        // The add-to-album screen lists the same history in the same order.
        page.startActivity(new Intent(page, BabyStoryListActivity.class));
        BabyStoryListActivity add = follow(page, BabyStoryListActivity.class);
        assertEquals(Arrays.asList("三只小猪", "小兔子乖乖"), BrowseScreens.names(add.findViewById(R.id.recyclerView)));
    }

    @Test
    public void withOnlyCoursesListenedThePageOpensOnTheCourses() {
        listen(401, "微课1", StoryBean.VOICETYPE_MMWEIKE);
        listen(701, "课程1", StoryBean.VOICETYPE_VIDEO_COURSE);
        MyLatestPlayActivity page = open();
        // With no stories in the history, the page moves itself to the course tab, index 1.
        waitFor(() -> pager(page).getCurrentItem() == 1);
        RecyclerView courses = list(page, 1);
        // the courses first, then the lessons
        waitFor(() -> names(courses).size() == 2);
        assertEquals("课程1", names(courses).get(0));
        // The story tab still exists but shows its empty message.
        assertTrue(texts(list(page, 0)).contains("还没有听过的内容哦~"));
    }
}
