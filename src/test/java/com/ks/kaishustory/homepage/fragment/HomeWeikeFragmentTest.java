/*
 * Drives the course tab fragment inside a bare FragmentActivity against the backend server kept by
 * the test application, and checks what it shows and which screens it starts. Each test first
 * calls showTab, which adds the fragment, marks it visible and waits until the first page of 14
 * layout rows has arrived. The helpers then scroll the list, read header views, count layout
 * requests in the server's request log and take the next started activity. showTab and close share
 * the controller field, so close tears down whichever screen was built last.
 */
package com.ks.kaishustory.homepage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ks.kaishustory.KaishuApplicationTest;
import com.ks.kaishustory.R;
import com.ks.kaishustory.TestKaishuApplication;
import com.ks.kaishustory.adapter.hometab.HomeQinziRecyclerAdapter;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.bean.TagBean;
import com.ks.kaishustory.event.PayOkEvent;
import com.ks.kaishustory.pages.accompany.AccomCourseDetailActivity;
import com.ks.kaishustory.pages.list.LayoutQinziMoreActivity;
import com.ks.kaishustory.pages.list.TagQinziListActivity;
import com.ks.kaishustory.pages.vipproduct.VipProductDetailActivity;
import com.ks.kaishustory.pages.xly.TrainingCampDetailActivity;
import com.ks.kaishustory.storyaudioservice.MusicService;
import com.ks.kaishustory.storyaudioservice.MusicServiceUtil;
import com.ks.kaishustory.storyaudioservice.PlayingControlHelper;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.TokenUtil;
import com.ks.kaishustory.video.MultiSampleVideo;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/**
 * The course tab against the backend stand-in, shown as the main screen shows it: added, then
 * made the visible page.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeWeikeFragmentTest {

    private BackendServer server;
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;
    private HomeWeikeFragment fragment;

    @Before
    public void setUp() {
        // The server is shared through the application, so its request log can already hold
        // entries; tests take a baseline count and compare against it rather than against zero.
        server = TestKaishuApplication.server();
        // Resets the stored token before each test; the purchase test replaces it with one the
        // server issues for user 10001.
        TokenUtil.putToken("");
    }

    /** Closes the screen: the tab ends its videos (their players are shared by all screens). */
    @After
    public void close() {
        // Null when a test failed before showTab built a screen.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void showTab() throws InterruptedException {
        // setup() takes the activity through create, start and resume, so the fragment added below
        // gets a resumed host.
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        fragment = new HomeWeikeFragment();
        // commitNow attaches the fragment synchronously, so its view and RecyclerView exist before
        // the visibility hint is set and before adapter() is read.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Marks the tab as the visible page only after it has been added, in the same order the
        // main screen uses.
        fragment.setUserVisibleHint(true);
        // the first page of layouts: three groups of 3, 2 and 6 entries
        waitFor(() -> adapter().getData().size() == 14);
    }

    private HomeQinziRecyclerAdapter adapter() {
        // The adapter is read afresh on each call, so the helpers always see the adapter the
        // fragment currently holds, including after a refresh or a rebuilt screen.
        return (HomeQinziRecyclerAdapter) fragment.getRecyclerView().getAdapter();
    }

    private View header(int id) {
        // Searches the adapter's header layout, which holds the banner and nav buttons and scrolls
        // with the list, rather than the activity's view tree.
        return adapter().getHeaderLayout().findViewById(id);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Answers arrive asynchronously, so tests poll for observable state through the shared
        // helper instead of sleeping for fixed times.
        KaishuApplicationTest.waitFor(condition);
    }

    /** Scrolls the list to the row of the data position and gives the row. */
    private View row(int position) {
        RecyclerView rv = fragment.getRecyclerView();
        // Data positions do not count the adapter's header views. With one header, for example,
        // data position 5 becomes adapter position 6.
        int adapterPosition = position + adapter().getHeaderLayoutCount();
        rv.scrollToPosition(adapterPosition);
        // Idling runs the scroll and the layout pass it schedules; without that,
        // findViewByPosition can return null for a row that was off screen.
        ShadowLooper.idleMainLooper();
        return rv.getLayoutManager().findViewByPosition(adapterPosition);
    }

    /** Scrolls to the row below the last data row (where the next page is asked for). */
    private void scrollToEnd() {
        // getItemCount includes the headers and the row below the data, so this index lands past
        // the last data row, where the tab asks for its next page.
        fragment.getRecyclerView().scrollToPosition(adapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper();
    }

    private Intent nextStarted() {
        // Each call takes one intent from the activity's queue, so successive calls see successive
        // starts and null once none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private int layoutRequests() {
        int n = 0;
        for (String r : server.requests()) {
            // Only exact matches are counted, so other requests in the log, such as those for
            // banners or buttons, are ignored.
            n += r.equals("GET /homeservice/mmwk/layouts") ? 1 : 0;
        }
        return n;
    }

    private static ViewPager pagerOf(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        // Depth-first search: the loop condition stops at views that are not ViewGroups, and the
        // first ViewPager found in child order is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ViewPager pager = pagerOf(((ViewGroup) view).getChildAt(i));
            if (pager != null) {
                return pager;
            }
        }
        return null;
    }

    @Test
    public void bannerKeepsTheBannersItCanOpenAndOpensWhatTheyName() throws Exception {
        showTab();
        ViewPager pager = pagerOf(header(R.id.convenientBanner));
        // The banner pages load separately from the layouts, so the test waits for the pager to
        // have pages before it clicks.
        waitFor(() -> pager.getAdapter().getCount() > 0);

        // the first banner names a product, the second a camp; the third (a game) is dropped
        fragment.onItemClick(0);
        Intent product = nextStarted();
        assertEquals(VipProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(9101, ((CommonProductsBean) product.getParcelableExtra("key_detail_data")).getProductid());
        fragment.onItemClick(1);
        Intent camp = nextStarted();
        assertEquals(TrainingCampDetailActivity.class.getName(), camp.getComponent().getClassName());
        assertEquals("9202", camp.getStringExtra(TrainingCampDetailActivity.CAMP_PRODUCT_ID));
        fragment.onItemClick(2);
        assertNull(nextStarted());
    }

    @Test
    public void navButtonsShowTheTabsButtonsAndATagOpensItsCourses() throws Exception {
        showTab();
        // The button texts can arrive after the layouts, so the test waits on the first one and
        // then reads the other three directly.
        waitFor(() -> "英语启蒙".equals(((TextView) header(R.id.homebutton_tv1)).getText().toString()));
        assertEquals("成长", ((TextView) header(R.id.homebutton_tv2)).getText().toString());
        assertEquals("训练营", ((TextView) header(R.id.homebutton_tv3)).getText().toString());
        assertEquals("会员", ((TextView) header(R.id.homebutton_tv4)).getText().toString());

        header(R.id.homebutton_group1).performClick();
        Intent tag = nextStarted();
        assertEquals(TagQinziListActivity.class.getName(), tag.getComponent().getClassName());
        assertEquals("q-english", ((TagBean) tag.getSerializableExtra(TagQinziListActivity.BEAN)).getTagid());
    }

    @Test
    public void layoutsComeInPagesOfWholeGroupsAsTheListScrollsUntilTheLastGroup() throws Exception {
        // The baseline is taken before showTab so that the first-page request is counted; the
        // three requests expected later are the first page, the second page and the empty page.
        int asked = layoutRequests();
        showTab();
        assertTrue(adapter().getData().get(0).isHeader);
        assertEquals("亲子课程", adapter().getData().get(0).layoutItemList.title);
        assertEquals("亲子英语启蒙", adapter().getData().get(1).title);
        // two course albums a row, one camp a row, three courses a row; headers the whole row
        GridLayoutManager grid = (GridLayoutManager) fragment.getRecyclerView().getLayoutManager();
        int headers = adapter().getHeaderLayoutCount();
        // The grid has six spans. Headers take 6, course albums 3 (two a row), camps 6 and courses
        // 2 (three a row). With groups of 3, 2 and 6, data 0 is a header, 1 an album, 5 a camp and
        // 8 a course.
        assertEquals(6, grid.getSpanSizeLookup().getSpanSize(headers));
        assertEquals(3, grid.getSpanSizeLookup().getSpanSize(headers + 1));
        assertEquals(6, grid.getSpanSizeLookup().getSpanSize(headers + 5));
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(headers + 8));

        // at the end of the list the next page comes: the groups after the last one shown
        scrollToEnd();
        // 25 rows are the 14 from the first page plus 11 from the second, so data index 14 is the
        // header of the first new group.
        waitFor(() -> adapter().getData().size() == 25);
        assertEquals("英语儿歌课", adapter().getData().get(14).layoutItemList.title);
        assertEquals("情绪小课堂", adapter().getData().get(21).layoutItemList.title);

        // after the last group an empty page ends the list; no page is asked for after that
        scrollToEnd();
        // The third page is empty and adds no rows, so the test waits on the request count instead
        // of the data size.
        waitFor(() -> layoutRequests() == asked + 3);
        scrollToEnd();
        // Idling gives any request a further scroll might trigger the chance to be sent before the
        // count is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(asked + 3, layoutRequests());
        assertEquals(25, adapter().getData().size());
    }

    @Test
    public void entriesOpenTheirCourseAlbumCampOrCourseAndAHeaderItsWholeLayout() throws Exception {
        showTab();
        // Row 1 is the first course album, row 5 the first camp and row 8 the first course,
        // following the 3/2/6 grouping of the first page.
        row(1).performClick();
        Intent album = nextStarted();
        assertEquals(VipProductDetailActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(9101, ((CommonProductsBean) album.getParcelableExtra("key_detail_data")).getProductid());

        row(5).performClick();
        Intent camp = nextStarted();
        assertEquals(TrainingCampDetailActivity.class.getName(), camp.getComponent().getClassName());
        assertEquals("9201", camp.getStringExtra(TrainingCampDetailActivity.CAMP_PRODUCT_ID));

        row(8).performClick();
        Intent course = nextStarted();
        assertEquals(AccomCourseDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals(1401, course.getIntExtra(AccomCourseDetailActivity.PARAM_STORYID, 0));

        row(0).findViewById(R.id.tv_more).performClick();
        Intent more = nextStarted();
        assertEquals(LayoutQinziMoreActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(21, more.getSerializableExtra("layoutid"));
        assertEquals("亲子课程", more.getSerializableExtra("layoutString"));
        // a group with no "more" list offers none
        assertEquals(View.GONE, row(4).findViewById(R.id.tv_more).getVisibility());
    }

    @Test
    public void aCampRowsVoicePlaysFromItsButtonWhenNothingPlayedBefore() throws Exception {
        // nothing has played in this session: the music service was never given a context
        ReflectionHelpers.setStaticField(MusicServiceUtil.class, "appContext", null);
        showTab();
        // Clears the services started while the tab loaded, so the next started service can only
        // come from the play button.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // Row 6 is the second camp row of the first page.
        row(6).findViewById(R.id.iv_play).performClick();
        assertEquals("听听营长怎么说", PlayingControlHelper.getPlayingStory().getStoryname());
        assertEquals(MusicService.ACTION_PLAY, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
    }

    @Test
    public void pullToRefreshShowsWhatTheUserBoughtAndAPaymentMarksItAtOnce() throws Exception {
        // The token is issued before showTab, so the first load is already made as user 10001; at
        // that point no order exists yet, so row 1 has no bought mark.
        TokenUtil.putToken(server.state.issueToken("10001"));
        showTab();
        assertEquals(View.GONE, row(1).findViewById(R.id.tv_buy_state).getVisibility());

        JSONObject order = new JSONObject();
        order.put("userid", "10001");
        order.put("productid", 9101);
        server.state.orders.put("o-course-1", order);
        // The payment is recorded only on the server, so the list the tab shows changes only after
        // the refresh below reloads it.
        server.markOrderPaid("o-course-1");
        // The old row object is kept so the wait can tell the reloaded list from the old one,
        // since both hold 14 rows.
        Object shown = adapter().getData().get(1);
        ((TwinklingRefreshLayout) fragment.getView().findViewById(R.id.refresh_layout)).startRefresh();
        waitFor(() -> adapter().getData().size() == 14 && adapter().getData().get(1) != shown);
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.tv_buy_state).getVisibility());

        // a payment elsewhere names its products as Integer ids; the tab reads them as it can
        assertEquals(View.GONE, row(2).findViewById(R.id.tv_buy_state).getVisibility());
        BusProvider.getInstance().post(new PayOkEvent(Arrays.asList(9102), "o-course-2"));
        // Idles the main looper so any work the event posted there has run before the mark is
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.tv_buy_state).getVisibility());
    }

    @Test
    public void withoutNetworkTheTabShowsWhatItKeptFromItsLastAnswers() throws Exception {
        showTab();
        waitFor(() -> "英语启蒙".equals(((TextView) header(R.id.homebutton_tv1)).getText().toString())
                && pagerOf(header(R.id.convenientBanner)).getAdapter().getCount() > 0);
        // only the first page of layouts is kept
        scrollToEnd();
        waitFor(() -> adapter().getData().size() == 25);
        // Request count once both pages have loaded; reopening the tab offline must add no
        // requests to it.
        int requests = server.requests().size();

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // A second showTab builds a new activity and fragment over the fields. Its 14-row wait can
        // only pass from kept answers, which hold the first page but not the second.
        showTab();
        assertEquals("亲子课程", adapter().getData().get(0).layoutItemList.title);
        assertEquals(14, adapter().getData().size());
        assertEquals("英语启蒙", ((TextView) header(R.id.homebutton_tv1)).getText().toString());
        assertTrue(pagerOf(header(R.id.convenientBanner)).getAdapter().getCount() > 0);
        assertEquals(requests, server.requests().size());
    }

    @Test
    public void aRowVideoTellsTheTabWhenPreparedAndPausesWhenTheListIsDragged() throws Exception {
        showTab();
        // Row 5 is the first camp row; its video_player container holds the MultiSampleVideo as
        // its first child.
        MultiSampleVideo video = (MultiSampleVideo) ((ViewGroup) row(5).findViewById(R.id.video_player)).getChildAt(0);
        video.startPlayLogic();
        waitFor(() -> video.getCurrentState() == GSYVideoView.CURRENT_STATE_PLAYING);

        RecyclerView rv = fragment.getRecyclerView();
        long t = SystemClock.uptimeMillis();
        // A down event at y 300 followed by a move to y 150 is a 150-pixel upward drag, and the
        // tab answers it by pausing the playing video.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 150, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(GSYVideoView.CURRENT_STATE_PAUSE, video.getCurrentState());
        // the video is not in full screen: back is left to the main screen
        assertTrue(fragment.onBackPressed());
    }

    @Test
    public void onAMobileNetworkARowVideoPlaysOnceItsTipIsConfirmed() throws Exception {
        showTab();
        MultiSampleVideo video = (MultiSampleVideo) ((ViewGroup) row(5).findViewById(R.id.video_player)).getChildAt(0);
        // On the network the test runs under, tapping the top play icon shows the network tip
        // first instead of starting playback.
        video.findViewById(R.id.ll_top_player_icon).performClick();
        View tip = video.findViewById(R.id.layout_net_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());

        // Confirming the tip starts playback, and the tip is hidden once the video plays.
        video.findViewById(R.id.btn_still_play).performClick();
        waitFor(() -> video.getCurrentState() == GSYVideoView.CURRENT_STATE_PLAYING);
        assertEquals(View.GONE, tip.getVisibility());
        assertEquals(View.VISIBLE, video.getStartButton().getVisibility());
    }
}
