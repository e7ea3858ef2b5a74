/*
 * Robolectric tests of the album page. Each test opens SystemAblumListActivity from a bare host
 * activity with an AblumBean and waits for the rows the test server returns. It then taps rows or
 * buttons and checks what was started, played, shown or stored on the server. User 10001's
 * collected albums are cleared before each test and the user is logged out after, so liking and
 * collecting start from nothing.
 */
package com.ks.kaishustory.pages.list;

import static com.ks.kaishustory.pages.BrowseScreens.follow;
import static com.ks.kaishustory.pages.BrowseScreens.host;
import static com.ks.kaishustory.pages.BrowseScreens.login;
import static com.ks.kaishustory.pages.BrowseScreens.logout;
import static com.ks.kaishustory.pages.BrowseScreens.names;
import static com.ks.kaishustory.pages.BrowseScreens.rows;
import static com.ks.kaishustory.pages.BrowseScreens.started;
import static com.ks.kaishustory.pages.BrowseScreens.tapRow;
import static com.ks.kaishustory.pages.BrowseScreens.texts;
import static com.ks.kaishustory.pages.BrowseScreens.waitFor;
import static com.ks.kaishustory.pages.BrowseScreens.waitNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ks.kaishustory.R;
import com.ks.kaishustory.TestKaishuApplication;
import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.pages.login.activity.LoginByPhoneActivity;
import com.ks.kaishustory.pages.storyplayer.StoryPlayerActivity;
import com.ks.kaishustory.pages.vipproduct.VipProductDetailActivity;
import com.ks.kaishustory.storyaudioservice.PlayingControlHelper;
import com.like.LikeButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SystemAblumListActivityTest {

    /**
     * Only id and name are set; the title assertions below rely on the name given here.
     */
    private static SystemAblumListActivity open(int ablumid, String name) {
        AblumBean ablum = new AblumBean();
        ablum.setAblumid(ablumid);
        ablum.setAblumname(name);
        return open(ablum);
    }

    /**
     * Starts the page as the app does, through its own startActivity helper, then follows the
     * recorded intent to the created screen.
     */
    private static SystemAblumListActivity open(AblumBean ablum) {
        Activity home = host();
        SystemAblumListActivity.startActivity(home, ablum);
        return follow(home, SystemAblumListActivity.class);
    }

    @Before
    public void setUp() {
        // The like tests add album 1205 to this collection; left over, it would make the page
        // start liked and the assertFalse before the click fail.
        TestKaishuApplication.server().state.collection("10001", "collected_ablum").clear();
    }

    @After
    public void tearDown() {
        logout();
    }

    @Test
    public void albumShowsItsStoriesAndPlaysTheTappedOne() {
        SystemAblumListActivity page = open(1201, "西游记");
        RecyclerView list = page.getRecyclerView();
        List<String> names = waitNames(list, 12);
        assertEquals(12, names.size());
        assertEquals("西游记·石猴出世", names.get(0));
        assertEquals("西游记", ((TextView) page.findViewById(R.id.ks_title_text)).getText().toString());
        assertTrue(texts(list).contains("共12个故事"));

        // The tap plays story 1102 with all twelve stories of the album as the play list, and it
        // opens the player.
        tapRow(list, "西游记·拜师学艺");
        assertEquals(1102, PlayingControlHelper.getPlayingStory().getStoryid());
        assertEquals(12, PlayingControlHelper.getPlayingList().size());
        assertEquals(StoryPlayerActivity.class.getName(), started(page));
    }

    @Test
    public void albumWhoseStoriesAllFitOnTheScreenFinishesLoading() {
        // frames come only as the clock runs: a page that keeps asking for its next page fails
        // here instead of never letting the main looper idle
        ShadowChoreographer.setPaused(true);
        SystemAblumListActivity page = open(203, "历史小故事");
        RecyclerView list = page.getRecyclerView();
        // Each check advances the main looper 20 ms itself, so posted work keeps running while
        // frames are paused.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return names(list).contains("司马光砸缸");
        });
        // the album has answered its load-more row: laid out again, the row asks no more
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        // Forces a layout pass before reading the texts, so the checks see the rows as they stand
        // after the last answer.
        rows(list);
        assertFalse(texts(list).contains("正在加载中..."));
        assertTrue(texts(list).contains("04:40"));
    }

    @Test
    public void aCoursesAlbumListsTheCoursesLessonsAsPaidRows() {
        // Album 1302 is a course; its lessons show as rows with the 付费 mark and a 05:00 duration.
        SystemAblumListActivity page = open(1302, "儿童情商课");
        RecyclerView list = page.getRecyclerView();
        assertEquals("我不生气了", waitNames(list, 3).get(0));
        assertTrue(texts(list).contains("05:00"));
        assertTrue(texts(list).contains("付费"));
    }

    @Test
    public void paidStoryOfAGuestOpensItsProductInsteadOfPlaying() {
        SystemAblumListActivity page = open(1202, "唐诗三百首");
        RecyclerView list = page.getRecyclerView();
        waitNames(list, 6);
        assertTrue(texts(list).contains("付费"));

        // Captures the playing story before the tap, so the check below proves that the tap
        // started no playback.
        StoryBeanPlaying before = new StoryBeanPlaying();
        tapRow(list, "唐诗·春晓");
        assertEquals(VipProductDetailActivity.class.getName(), started(page));
        assertTrue(before.unchanged());
    }

    @Test
    public void likeCollectsTheAlbumAndTheNextVisitShowsItLiked() {
        // Collecting needs a logged-in user; the server's collection for 10001 is the proof that
        // the click reached it.
        login("10001");
        SystemAblumListActivity page = open(1205, "科学小实验");
        waitNames(page.getRecyclerView(), 3);
        LikeButton like = page.findViewById(R.id.iv_like);
        assertFalse(like.isLiked());
        like.performClick();
        waitFor(() -> TestKaishuApplication.server().state.collection("10001", "collected_ablum").contains(1205));

        // A fresh page for the same album must read the liked state back, and the wait allows for
        // that answer to arrive later.
        SystemAblumListActivity again = open(1205, "科学小实验");
        LikeButton likeAgain = again.findViewById(R.id.iv_like);
        waitFor(likeAgain::isLiked);
    }

    @Test
    public void downloadAsksAGuestToLogIn() {
        // No one is logged in here, so the download button leads to phone login rather than to a
        // download.
        SystemAblumListActivity page = open(1201, "西游记");
        waitNames(page.getRecyclerView(), 12);
        page.findViewById(R.id.llay_download).performClick();
        assertEquals(LoginByPhoneActivity.class.getName(), started(page));
    }

    @Test
    public void shareOffersTheShareSheet() {
        SystemAblumListActivity page = open(1201, "西游记");
        waitNames(page.getRecyclerView(), 12);
        // The share button shows a dialog; only the fact that it is showing is checked.
        page.findViewById(R.id.view_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aSecondAlbumOpenedAndClosedOrATurnLeavesThePageItsAlbum() {
        Activity home = host();
        AblumBean journey = new AblumBean();
        journey.setAblumid(1201);
        journey.setAblumname("西游记");
        SystemAblumListActivity.startActivity(home, journey);
        // Built by hand rather than through open, so that the test holds this controller and can
        // drive its lifecycle step by step.
        ActivityController<SystemAblumListActivity> first = Robolectric.buildActivity(SystemAblumListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        waitNames(first.get().getRecyclerView(), 12);
        // a second album opened over it, then closed
        AblumBean science = new AblumBean();
        science.setAblumid(1205);
        science.setAblumname("科学小实验");
        SystemAblumListActivity.startActivity(first.get(), science);
        // The order follows Android's: the first page pauses and stops once the second is up. When
        // the second finishes, it pauses, the first restarts and resumes, and only then the second
        // stops and is destroyed.
        first.pause().stop();
        ActivityController<SystemAblumListActivity> second = Robolectric.buildActivity(SystemAblumListActivity.class,
                shadowOf(first.get()).getNextStartedActivity()).setup();
        second.get().finish();
        second.pause();
        first.restart().start().resume();
        second.stop().destroy();
        // The share click shows that the first page still works after a second album page has come
        // and gone.
        first.get().findViewById(R.id.view_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // turned, the page is made again on its album
        SystemAblumListActivity turned = first.recreate().get();
        assertFalse(turned.isFinishing());
        assertEquals("西游记", ((TextView) turned.findViewById(R.id.ks_title_text)).getText().toString());
    }

    @Test
    public void leavingANewUserAlbumOffersToCollectItOnce() {
        login("10001");
        AblumBean ablum = new AblumBean();
        ablum.setAblumid(1205);
        ablum.setAblumname("科学小实验");
        // Marked as a new user's album, so leaving the page offers the collect tip instead of
        // closing at once.
        ablum.isNewUserAlbum = true;
        SystemAblumListActivity page = open(ablum);
        waitNames(page.getRecyclerView(), 3);

        // Back shows the tip in the decor view; tapping its collect area stores album 1205 on the
        // server and lets the page finish.
        page.onBackPressed();
        View root = page.getWindow().getDecorView();
        TextView tip = root.findViewById(R.id.tv_homecollect_tip);
        assertTrue(tip.isShown());
        assertEquals("收藏《科学小实验》，以后可在我的收藏中找到", tip.getText().toString());
        root.findViewById(R.id.ll_homecollect_ablum).performClick();
        waitFor(page::isFinishing);
        assertTrue(TestKaishuApplication.server().state.collection("10001", "collected_ablum").contains(1205));
    }

    /** Whether the playing story stayed as it was. */
    private static class StoryBeanPlaying {
        /**
         * Read when the helper is created; unchanged compares by reference, so any other playing
         * object, even one for the same story, counts as a change.
         */
        final Object story = PlayingControlHelper.getPlayingStory();

        boolean unchanged() {
            return PlayingControlHelper.getPlayingStory() == story;
        }
    }
}
