/*
 * Robolectric tests of the story tab, run through the StoryTab helper. StoryTab starts the app and
 * exposes the fragment, its list, header and activity. It also hands out started intents one at a
 * time through nextStarted. Before each test, the user is logged out, the token is emptied and the
 * play list is cleared. Each test then seeds SPUtils flags or server state and asserts on views,
 * on PlayingControlHelper, and on served(), the number of requests the server got for a route.
 * Request counts are read before and after an action, so only that action's requests are compared.
 * The tab is closed after every test that opened one.
 */
package com.ks.kaishustory.homepage.fragment;

import static com.ks.kaishustory.KaishuApplicationTest.waitFor;
import static com.ks.kaishustory.homepage.fragment.StoryTab.findText;
import static com.ks.kaishustory.homepage.fragment.StoryTab.served;
import static com.ks.kaishustory.homepage.fragment.StoryTab.startedClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.TestKaishuApplication;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.event.LoginOrOutEvent;
import com.ks.kaishustory.pages.BrowseScreens;
import com.ks.kaishustory.pages.list.LayoutMoreStoryListActivity;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.storyaudioservice.PlayingControlHelper;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.SPUtils;
import com.ks.kaishustory.utils.TokenUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeStoryFragmentTest {

    /**
     * Set by each test, and closed in close() when set.
     */
    private StoryTab tab;

    @Before
    public void loggedOut() {
        // No user and an empty token put the app in the visitor state that several tests depend
        // on.
        KaishuApplication.setLogined(null, false);
        TokenUtil.putToken("");
        // An empty play list makes sure that anything found playing later was put there during the
        // test.
        PlayingControlHelper.setPlayingList(null, 0);
    }

    @After
    public void close() {
        if (tab != null) {
            tab.close();
        }
    }

    @Test
    public void feedShowsBannersNavButtonsAndLayoutsFromTheServer() throws Exception {
        tab = StoryTab.start();
        View header = tab.header();
        // The banner and the nav buttons come from separate parts of the answer, so the test waits
        // for both.
        waitFor(() -> header.findViewById(R.id.convenientBanner).getVisibility() == View.VISIBLE
                && "排行榜".equals(((TextView) header.findViewById(R.id.homebutton_tv1)).getText().toString()));

        // the banner with a type the app cannot open is left out: seven pages, seven dots
        ConvenientBanner banner = (ConvenientBanner) header.findViewById(R.id.convenientBanner);
        // The indicator group is reached through the banner's view tree: its first child, then
        // that child's second child.
        ViewGroup dots = (ViewGroup) ((ViewGroup) banner.getChildAt(0)).getChildAt(1);
        assertEquals(7, dots.getChildCount());
        // five buttons of the six sent
        assertEquals("会员", ((TextView) header.findViewById(R.id.homebutton_tv5)).getText().toString());

        // a title row per layout, then its entries; the new-user albums for a visitor
        assertEquals(0, tab.rowOf("凯叔精选"));
        assertEquals(1, tab.rowOf("经典童话"));
        assertTrue(tab.rowOf("今日故事") > 0);
        assertTrue(tab.rowOf("新用户专享") > 0);
        // findText searches the list's views for the title text.
        assertNotNull(findText(tab.list(), "凯叔精选"));
    }

    @Test
    public void entriesOpenWhatTheirTypeNames() throws Exception {
        tab = StoryTab.start();

        // a story plays with the other stories of its layout
        tab.tapRow("三只小猪");
        // startedClass gives the class name relative to the app package, which is why it starts
        // with a dot.
        assertEquals(".pages.storyplayer.StoryPlayerActivity", startedClass(tab.nextStarted()));
        List<Integer> ids = new ArrayList<>();
        for (StoryBean story : PlayingControlHelper.getPlayingList()) {
            ids.add(story.getStoryid());
        }
        // The play list holds the layout's three stories in feed order, and the tapped story 102
        // is the current one.
        assertEquals(List.of(101, 102, 105), ids);
        assertEquals(102, PlayingControlHelper.getPlayingStory().getStoryid());
        assertEquals("今日故事", PlayingControlHelper.getTitle());

        tab.tapRow("动物寓言");
        assertEquals(".pages.list.SystemAblumListActivity", startedClass(tab.nextStarted()));
        tab.tapRow("唐诗三百首");
        assertEquals(".pages.vipproduct.VipProductDetailActivity", startedClass(tab.nextStarted()));
        tab.tapRow("21天英语绘本训练营");
        assertEquals(".pages.xly.TrainingCampDetailActivity", startedClass(tab.nextStarted()));

        // a nav button opens what it names, the first one also dismisses the float tip
        View header = tab.header();
        // A non-null tag on button 5 shows that the nav data has been bound to it before the
        // click.
        waitFor(() -> header.findViewById(R.id.homebutton_group5).getTag() != null);
        header.findViewById(R.id.homebutton_group5).performClick();
        assertEquals(".pages.member.activity.MemberDetailActivity", startedClass(tab.nextStarted()));
        header.findViewById(R.id.homebutton_group1).performClick();
        assertEquals(".pages.ranklist.RankListActivity", startedClass(tab.nextStarted()));
        // Tapping the first button hides the float tip and stores 100 under its click key.
        assertEquals(View.GONE, header.findViewById(R.id.xzs_float_tip).getVisibility());
        assertEquals(100, SPUtils.get("xzs_float_tip_click", 0));
    }

    @Test
    public void paidStoryOfTheFeedOpensItsProductPageForAVisitor() throws Exception {
        tab = StoryTab.start();
        // 每日一听 comes with the next page, at the list's end
        tab.list().scrollToPosition(tab.list().getAdapter().getItemCount() - 1);
        StoryTab.layout(tab.list());
        waitFor(() -> tab.rowOf("龟兔赛跑") > 0);
        tab.tapRow("龟兔赛跑");
        Intent started = tab.nextStarted();
        assertEquals(".pages.vipproduct.VipProductDetailActivity", startedClass(started));
        // The product page gets product 9004 as its detail data.
        assertEquals(9004, ((CommonProductsBean) started.getParcelableExtra("key_detail_data")).getProductid());
        StoryBean playing = PlayingControlHelper.getPlayingStory();
        // The paid story 103 did not become the playing story: either nothing is playing or
        // something else is.
        assertTrue(playing == null || playing.getStoryid() != 103);
    }

    @Test
    public void aTapOnThePlayBarOpensThePlayer() throws Exception {
        tab = StoryTab.start();
        // the launcher puts the first new-user album in the play bar
        waitFor(() -> PlayingControlHelper.isAvailable());
        // This consumes the mask's intent, so the next nextStarted returns what the play bar
        // starts.
        tab.nextStarted(); // the new-user mask
        ((View) tab.activity.findViewById(R.id.ks_play_bar_name).getParent()).performClick();
        assertEquals(".pages.storyplayer.StoryPlayerActivity", startedClass(tab.nextStarted()));
    }

    @Test
    public void layoutsWithMoreOfferTheirListPages() throws Exception {
        tab = StoryTab.start();
        // albums: the list of the layout's albums, more than the feed shows
        tab.row("凯叔精选").findViewById(R.id.tv_more).performClick();
        Intent albums = tab.nextStarted();
        assertEquals(".pages.list.LayoutMoreStoryListActivity", startedClass(albums));
        LayoutMoreStoryListActivity more = Robolectric.buildActivity(LayoutMoreStoryListActivity.class, albums).setup().get();
        // waitNames polls until six names are shown, which is more than the feed row held.
        assertEquals(6, BrowseScreens.waitNames(more.getRecyclerView(), 6).size());
        // stories: the list of the layout's stories
        tab.row("今日故事").findViewById(R.id.tv_more).performClick();
        assertEquals(".pages.list.LayoutStoryListActivity", startedClass(tab.nextStarted()));
        // A layout with no more-list keeps its more link hidden.
        assertEquals(View.GONE, tab.row("精品课程").findViewById(R.id.tv_more).getVisibility());
    }

    @Test
    public void bannersOpenTheListsTheirTypesName() throws Exception {
        tab = StoryTab.start();
        waitFor(() -> tab.header().findViewById(R.id.convenientBanner).getVisibility() == View.VISIBLE);
        List<String> opened = new ArrayList<>();
        // The loop clicks positions 3 to 6 of the seven banner pages, four clicks in all.
        for (int position = 3; position < 7; position++) {
            tab.fragment.onItemClick(position);
            opened.add(startedClass(tab.nextStarted()));
        }
        assertEquals(List.of(".pages.list.TagStoryListActivity", ".pages.list.LatestAblumListActivity",
                ".pages.simple.OneTouchNewActivity", ".pages.simple.AllVipProductActivity"), opened);
    }

    @Test
    public void scrollingToTheEndLoadsPagesUntilOneComesBackEmpty() throws Exception {
        tab = StoryTab.start();
        int before = served("GET /homeservice/layout/list");
        // Each round scrolls to the end, lays the list out and waits until loading stops. After
        // the empty page, the fourth round sends no request.
        for (int i = 0; i < 4; i++) {
            tab.list().scrollToPosition(tab.list().getAdapter().getItemCount() - 1);
            StoryTab.layout(tab.list());
            waitFor(() -> !((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) tab.list().getAdapter()).isLoading());
        }
        // page 1 (20 layouts), page 2 (the last 2), page 3 (empty): then no more requests
        assertEquals(before + 3, served("GET /homeservice/layout/list"));
        // Labels from both the first and the second page are in the list.
        assertTrue(tab.rowOf("每日一听 1") > 0);
        assertTrue(tab.rowOf("专辑推荐 11") > 0);
    }

    @Test
    public void failedRequestsShowTheLastGoodAnswer() throws Exception {
        tab = StoryTab.start();
        int rows = tab.rows().size();
        // The current server property is saved so the finally block can restore it.
        String standIn = System.getProperty(HttpRequestHelper.SERVER_PROPERTY);
        try {
            // the server can no longer be reached: pull to refresh
            System.setProperty(HttpRequestHelper.SERVER_PROPERTY, "http://localhost:1/");
            // Clearing the rows means any rows that come back were rebuilt from the last good
            // answer.
            tab.rows().clear();
            tab.refresh();
            // The row count returns to what it was before the failed refresh.
            waitFor(() -> tab.rows().size() == rows);
            assertEquals(0, tab.rowOf("凯叔精选"));
            assertNotNull(findText(tab.header(), "凯叔电台"));
        } finally {
            System.setProperty(HttpRequestHelper.SERVER_PROPERTY, standIn);
        }
    }

    @Test
    public void popupAdComesOnceADay() throws Exception {
        // With the new-user tip marked as shown, the visitor gets the popup ad. The last-but-one
        // test shows the opposite case.
        SPUtils.put("key_has_show_new_user_tip", true);
        int before = served("GET /homeservice/adver/popup");
        tab = StoryTab.start();
        // simple_yindao is present only while the popup ad is shown.
        waitFor(() -> tab.activity.findViewById(R.id.simple_yindao) != null);
        assertEquals(before + 1, served("GET /homeservice/adver/popup"));
        // Showing the ad stores today's flag.
        assertTrue((boolean) SPUtils.get("tadayhomeadver_" + CommonUtils.getCurrentSleetSetDay(), false));
        tab.activity.findViewById(R.id.iv_btn_close_adver).performClick();
        waitFor(() -> tab.activity.findViewById(R.id.simple_yindao) == null);

        // the same day a refresh asks for none
        int layouts = served("GET /homeservice/layout/list");
        tab.refresh();
        // The refresh counts as done once the layout list has been asked for one more time.
        waitFor(() -> served("GET /homeservice/layout/list") == layouts + 1);
        StoryTab.layout(tab.list());
        // The popup count is unchanged, so the refresh asked for no ad.
        assertEquals(before + 1, served("GET /homeservice/adver/popup"));
        assertNull(tab.activity.findViewById(R.id.simple_yindao));
    }

    @Test
    public void visitorSeesTheNewUserMaskOnceAndNoAd() throws Exception {
        int before = served("GET /homeservice/adver/popup");
        tab = StoryTab.start();
        assertEquals(".homepage.activity.HomeNewUserMaskActivity", startedClass(tab.nextStarted()));
        assertEquals(before, served("GET /homeservice/adver/popup"));
    }

    @Test
    public void newUserGetsTheFirstGiftOnce() throws Exception {
        // isfirst makes the server treat user 10002 as new. Both keys are removed in finally so
        // later tests see the record as it was.
        TestKaishuApplication.server().state.user("10002").put("isfirst", true);
        try {
            StoryTab.login("10002", "豆豆爸爸");
            // The new-user flag is kept per user, with the id appended to the key.
            SPUtils.put("user_is_new10002", true);
            tab = StoryTab.start();
            waitFor(() -> findText(tab.activity, "领见面礼") != null);
            // The shown flag is saved once the gift popup appears.
            assertTrue((boolean) SPUtils.get("key_has_show_kaishu_first_gitf10002", false));

            // the server gives it once: asked again, no popup
            SPUtils.put("key_has_show_kaishu_first_gitf10002", false);
            int before = served("POST /userservice/give/obtain");
            tab.fragment.showKaishuTheFirstGift();
            waitFor(() -> served("POST /userservice/give/obtain") == before + 1);
            // The second obtain request produced no popup, so the flag stays false.
            assertTrue(!(boolean) SPUtils.get("key_has_show_kaishu_first_gitf10002", false));
        } finally {
            TestKaishuApplication.server().state.user("10002").remove("isfirst");
            TestKaishuApplication.server().state.user("10002").remove("firstGiftObtained");
        }
    }

    @Test
    public void babyAchievementCardComesWhenNoAdAndAtMostWeekly() throws Exception {
        StoryTab.login("10001", "小鱼妈妈");
        // Marking today's ad as seen leaves room for the achievement card.
        SPUtils.put("tadayhomeadver_" + CommonUtils.getCurrentSleetSetDay(), true);
        tab = StoryTab.start();
        waitFor(() -> tab.activity.findViewById(R.id.close_achieve) != null);
        assertEquals("小鱼妈妈在凯叔讲故事收获满满", ((TextView) tab.activity.findViewById(R.id.baby_achi_title)).getText().toString());
        assertEquals("100%", ((TextView) tab.activity.findViewById(R.id.baby_achi_tag_forward_and_beyond_tip)).getText().toString());
        assertEquals("小兔子乖乖", ((TextView) tab.activity.findViewById(R.id.baby_achi_data_most)).getText().toString());
        // The card's show time is stored per user; a value above 0 means it was recorded.
        long shownAt = (long) SPUtils.get("key_baby_dlg_last_show_time10001", 0L);
        assertTrue(shownAt > 0);

        // the share sheet: a picture of the card with the story's QR code (which then leaves the card)
        assertNotNull(tab.activity.findViewById(R.id.share_qrcode));
        tab.activity.findViewById(R.id.card_baby_achi_wechat).performClick();
        waitFor(() -> tab.activity.findViewById(R.id.share_qrcode) == null);

        tab.activity.findViewById(R.id.close_achieve).performClick();
        // Closing the card counts one close for user 10001.
        assertEquals(1, SPUtils.get("key_user_close_baby_dlg_count10001", 0));

        // within the week no card is asked for
        int before = served("GET /userservice/achieve/page");
        // Clearing babyDialogHasShow lets the check run again. The show time saved under a week
        // ago keeps it from requesting the card.
        tab.fragment.babyDialogHasShow = false;
        tab.fragment.checkNeedshowBabyAchievementDialog();
        assertEquals(before, served("GET /userservice/achieve/page"));
    }

    @Test
    public void headerOpensLoginOrProfileSearchBoughtAndUfo() throws Exception {
        tab = StoryTab.start();
        View root = tab.fragment.getView();
        tab.nextStarted(); // the new-user mask
        // A visitor sees the login prompt in the header.
        assertEquals("登录查看宝贝成就", ((TextView) root.findViewById(R.id.view_login_name)).getText().toString());
        root.findViewById(R.id.view_login_name).performClick();
        assertEquals(".activity.impl.LoginActivity", startedClass(tab.nextStarted()));
        root.findViewById(R.id.layout_search).performClick();
        assertEquals(".pages.search.SearchActivity", startedClass(tab.nextStarted()));
        root.findViewById(R.id.btn_my_buyed).performClick();
        assertEquals(".pages.mybuyed.MyBuyedActivity", startedClass(tab.nextStarted()));

        // one activity online: the UFO shows and opens the camp it names
        waitFor(() -> root.findViewById(R.id.iv_ufo_tag).getVisibility() == View.VISIBLE);
        root.findViewById(R.id.iv_ufo_tag).performClick();
        assertEquals(".pages.xly.TrainingCampDetailActivity", startedClass(tab.nextStarted()));

        StoryTab.login("10001", "小鱼妈妈");
        // Posting the event makes the header read the login again and show the nickname.
        BusProvider.getInstance().post(new LoginOrOutEvent("10001"));
        assertEquals("小鱼妈妈", ((TextView) root.findViewById(R.id.view_login_name)).getText().toString());
        root.findViewById(R.id.view_login_name).performClick();
        assertEquals(".activity.impl.ProfileActivity", startedClass(tab.nextStarted()));
    }

    @Test
    public void playIconPlaysTheNewUserStoriesWhenNothingWasPlayed() throws Exception {
        tab = StoryTab.start();
        tab.nextStarted(); // the new-user mask
        // the launcher puts the first new-user album in the play bar: before its answer, nothing to play
        waitFor(() -> PlayingControlHelper.isAvailable());
        // Clearing the play list the launcher filled leaves nothing to play.
        PlayingControlHelper.setPlayingList(null, 0);
        // With nothing to play, the icon loads the new-user albums' stories and opens the player.
        tab.fragment.audioIconViewClickFunction();
        waitFor(() -> PlayingControlHelper.isAvailable());
        // the stories of the new-user albums 201 and 203
        assertEquals(101, PlayingControlHelper.getPlayingStory().getStoryid());
        // The new-user albums 201 and 203 give three stories, starting with 101.
        assertEquals(3, PlayingControlHelper.getPlayingList().size());
        assertEquals(".pages.storyplayer.StoryPlayerActivity", startedClass(tab.nextStarted()));

        // with something to play the icon only opens the player
        tab.fragment.audioIconViewClickFunction();
        assertEquals(".pages.storyplayer.StoryPlayerActivity", startedClass(tab.nextStarted()));
    }
}
