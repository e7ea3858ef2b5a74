/*
 * Tests the liked-content screen, a pager of four tabs whose titles carry counts, against a
 * backend whose collections for user 10001 the test rewrites directly. setUp seeds liked stories,
 * albums and topics and then logs in, and tearDown logs out. The tests check counting, listing
 * with the latest first, removal from a row or from the player's heart button, a tab's empty
 * message, and the titles shown when the server refuses the counts before and after a good answer.
 */
package com.ks.kaishustory.pages.mycollection;

import static com.ks.kaishustory.pages.MinePages.follow;
import static com.ks.kaishustory.pages.MinePages.host;
import static com.ks.kaishustory.pages.MinePages.login;
import static com.ks.kaishustory.pages.MinePages.names;
import static com.ks.kaishustory.pages.MinePages.row;
import static com.ks.kaishustory.pages.MinePages.texts;
import static com.ks.kaishustory.pages.MinePages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.TestKaishuApplication;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.homepage.activity.MainTabActivity;
import com.ks.kaishustory.pages.storyplayer.StoryPlayerActivity;
import com.ks.kaishustory.storyaudioservice.PlayingControlHelper;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.TokenUtil;
import com.like.LikeButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Set;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MyCollectionActivityTest {

    /**
     * The test application's backend, whose state is read and written directly to seed and check
     * collections.
     */
    private final BackendServer server = TestKaishuApplication.server();

    /**
     * Replaces the named collection of user 10001 instead of adding to it, so each call sets its
     * exact content. A call with no ids empties it.
     */
    private void likes(String name, Object... ids) {
        Set<Object> set = server.state.collection("10001", name);
        set.clear();
        set.addAll(Arrays.asList(ids));
    }

    @Before
    public void setUp() {
        // Three stories, one album and one topic are the counts the first test expects in the tab
        // titles. Lessons are not set here.
        likes("favorite_story", 101, 103, 1121);
        likes("collected_ablum", 1201);
        likes("favorite_special", 301);
        login("10001");
    }

    @After
    public void tearDown() {
        // Logs out, so a login made here does not carry into the next test.
        KaishuApplication.setLogined(null, false);
    }

    /** The page as the mine tab's "我喜欢的" row opens it, once its counts came in. */
    private MyCollectionActivity open() {
        Activity mine = host();
        CommonUtils.startActivity(MyCollectionActivity.class, mine);
        MyCollectionActivity page = follow(mine, MyCollectionActivity.class);
        // Polled so that title() and list() can rely on a non-null adapter.
        waitFor(() -> page.getVp().getAdapter() != null);
        return page;
    }

    private static String title(MyCollectionActivity page, int tab) {
        return page.getVp().getAdapter().getPageTitle(tab).toString();
    }

    private static RecyclerView list(MyCollectionActivity page, int tab) {
        // Each tab page is a recycler fragment of this base type, taken from the pager's adapter
        // by its position.
        return ((com.ks.kaishustory.base.fragment.impl.AbstractLinearRecycleViewFregmengTwinkling<?>)
                ((MyPagerAdapter) page.getVp().getAdapter()).getItem(tab)).getRecyclerView();
    }

    @Test
    public void likedContentIsCountedListedAndTakenOut() {
        MyCollectionActivity page = open();
        assertEquals(Arrays.asList("故事 3", "专题 1", "专辑 1", "微课 0"), Arrays.asList(
                title(page, 0), title(page, 1), title(page, 2), title(page, 3)));

        RecyclerView stories = list(page, 0);
        waitFor(() -> names(stories).size() == 3);
        // the latest liked first
        assertEquals(Arrays.asList("唐诗·静夜思", "龟兔赛跑", "小兔子乖乖"), names(stories));

        // Removing from the row must update the server collection and also lower the tab title
        // from 故事 3 to 故事 2.
        row(stories, "龟兔赛跑").findViewById(R.id.tv_item_remove).performClick();
        waitFor(() -> names(stories).size() == 2 && title(page, 0).equals("故事 2"));
        assertFalse(server.state.collection("10001", "favorite_story").contains(103));

        // The album tab, index 2, is selected before its list is read, as a user would do.
        page.getVp().setCurrentItem(2);
        RecyclerView ablums = list(page, 2);
        waitFor(() -> names(ablums).size() == 1);
        assertEquals("西游记", names(ablums).get(0));
    }

    @Test
    public void storyCollectedInThePlayerIsListedAndTakenOutThere() {
        // Starts with no liked stories, so the heart begins unliked.
        likes("favorite_story");
        likes("devices", TokenUtil.getDeviceid()); // logged in on this device before (the launcher asks)
        // the launcher (it collects what the player asks for), and the player on a story
        MainTabActivity launcher = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        waitFor(() -> PlayingControlHelper.isAvailable()); // the launcher's play bar story came
        StoryBean story = new StoryBean();
        story.setStoryid(102);
        // A one-story playing list at index 0, so the player opens on story 102.
        PlayingControlHelper.setPlayingList(Arrays.asList(story), 0);
        StoryPlayerActivity.show(launcher);
        StoryPlayerActivity player = follow(launcher, StoryPlayerActivity.class);
        LikeButton heart = player.findViewById(R.id.iv_favour);
        assertFalse(heart.isLiked());

        // A like made in the player must reach the server, so the collection page opened next
        // lists that story.
        heart.performClick();
        MyCollectionActivity page = open();
        RecyclerView stories = list(page, 0);
        waitFor(() -> heart.isLiked() && names(stories).equals(Arrays.asList("三只小猪")));

        // Unliking in the same player empties both the open list and the server collection.
        heart.performClick();
        waitFor(() -> !heart.isLiked() && names(stories).isEmpty());
        assertTrue(server.state.collection("10001", "favorite_story").isEmpty());
    }

    @Test
    public void aTabWithNothingLikedSaysSo() {
        // With the albums emptied, the title shows a zero count and the tab shows its empty
        // message instead of rows.
        likes("collected_ablum");
        MyCollectionActivity page = open();
        assertEquals("专辑 0", title(page, 2));
        page.getVp().setCurrentItem(2);
        RecyclerView ablums = list(page, 2);
        waitFor(() -> texts(ablums).contains("还没有喜欢的专辑哦~"));
        assertTrue(names(ablums).isEmpty());
    }

    @Test
    public void refusedWithNoEarlierAnswerThePageShowsTabsCountingNothing() {
        // the login is no longer known to the server: the counts come back with an error
        server.state.revokeTokens("10001");
        // The first counts request fails and nothing was loaded before, so every title falls back
        // to 0.
        MyCollectionActivity page = open();
        assertEquals(Arrays.asList("故事 0", "专题 0", "专辑 0", "微课 0"),
                Arrays.asList(title(page, 0), title(page, 1), title(page, 2), title(page, 3)));
    }

    @Test
    public void refusedLaterThePageShowsTheLastGoodAnswers() {
        likes("favorite_story", 106);
        MyCollectionActivity page = open();
        page.getVp().setCurrentItem(3);
        // This successful load of the counts and the lesson list is what the later page falls back
        // to.
        waitFor(() -> names(list(page, 3)).size() == 1);

        // the server refuses the counts and the lessons now: a page opened again shows the last ones
        server.state.revokeTokens("10001");
        // Opened after the tokens are revoked, this page must show the earlier count and list
        // rather than zeros.
        MyCollectionActivity again = open();
        assertEquals("微课 1", title(again, 3));
        again.getVp().setCurrentItem(3);
        waitFor(() -> names(list(again, 3)).size() == 1);
        assertEquals(Arrays.asList("恐龙的一天"), names(list(again, 3)));
    }
}
