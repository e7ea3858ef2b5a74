/*
 * Tests the paging rules of AbstractLinearRecycleViewFregmengTwinkling through NamesFragment, a
 * string list fragment hosted in a plain FragmentActivity. adapterFresh replaces the rows and
 * adapterLoadMore appends them. An empty next page clears bCanloadMore and shows the end footer.
 * After a refresh, the footer state follows whatever bCanloadMore holds at that moment.
 * adapterEmpty drops all rows and shows a tip view whose tap reaches onEmptyViewClick. A pull on
 * the refresh layout calls onRefresh, while showFreshingView does not.
 */
package com.ks.kaishustory.base.fragment.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView;
import com.ks.kaishustory.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Paging rules of the list fragment base, through a small list fragment. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListFragmentPagingTest {

    /**
     * Counters record callbacks from the base class; the load-more view is the one the base
     * installs through getLoadMoreView.
     */
    public static class NamesFragment extends AbstractLinearRecycleViewFregmengTwinkling<String> {
        int refreshes;
        int emptyClicks;
        final LoadMoreView loadMoreView = new SimpleLoadMoreView();
        BaseQuickAdapter<String, BaseViewHolder> adapter;

        @Override
        protected int getLayoutId() {
            return R.layout.common_list_activity;
        }

        /**
         * Unlike the activity page, a new adapter is made on each call and stored in the field, so
         * the field holds whichever adapter the base last asked for.
         */
        @Override
        protected BaseQuickAdapter createAdapter() {
            adapter = new BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_1) {
                @Override
                protected void convert(BaseViewHolder helper, String item) {
                    helper.setText(android.R.id.text1, item);
                }
            };
            // The fragment itself receives load-more requests from the adapter.
            adapter.setOnLoadMoreListener(this);
            return adapter;
        }

        /**
         * The base obtains the footer from here, so the test and the adapter share the same status
         * object.
         */
        @Override
        public LoadMoreView getLoadMoreView() {
            return loadMoreView;
        }

        @Override
        public void onRefresh() {
            refreshes++;
        }

        /**
         * Does nothing, because the tests feed every page by hand through adapterLoadMore.
         */
        @Override
        public void onLoadMore() {
        }

        @Override
        protected void onEmptyViewClick() {
            emptyClicks++;
        }
    }

    private NamesFragment fragment;

    @Before
    public void setUp() {
        // The fragment needs a live host activity; commitNow attaches it synchronously, and idling
        // the main looper then runs work posted during attach so the views exist before any test.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new NamesFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
    }

    private static List<String> names(String... names) {
        return new ArrayList<>(Arrays.asList(names));
    }

    @Test
    public void firstPageReplacesRowsAndNextPagesAppendUntilAnEmptyPage() {
        fragment.adapterFresh(names("a", "b", "c"));
        assertEquals(3, fragment.adapter.getData().size());
        // A first page of three rows with paging still open leaves the footer in its default
        // state.
        assertEquals(LoadMoreView.STATUS_DEFAULT, fragment.loadMoreView.getLoadMoreStatus());

        fragment.adapterLoadMore(names("d", "e"));
        assertEquals(Arrays.asList("a", "b", "c", "d", "e"), fragment.adapter.getData());
        // A non-empty next page keeps paging open.
        assertTrue(fragment.bCanloadMore);
        assertEquals(LoadMoreView.STATUS_DEFAULT, fragment.loadMoreView.getLoadMoreStatus());

        // An empty next page ends paging: the footer shows the end.
        fragment.adapterLoadMore(new ArrayList<String>());
        assertFalse(fragment.bCanloadMore);
        // The empty page adds no rows; the count stays at the five already shown.
        assertEquals(5, fragment.adapter.getData().size());
        assertEquals(LoadMoreView.STATUS_END, fragment.loadMoreView.getLoadMoreStatus());
    }

    @Test
    public void refreshReplacesAllRowsAndOpensPagingAgain() {
        fragment.adapterFresh(names("a", "b"));
        // Clearing the flag and completing the load shows the end footer.
        fragment.bCanloadMore = false;
        fragment.adapterLoadComplete();
        assertEquals(LoadMoreView.STATUS_END, fragment.loadMoreView.getLoadMoreStatus());

        // The flag has to be set back before the refresh, because adapterFresh follows its current
        // value rather than resetting it, as the last step of this test shows.
        fragment.bCanloadMore = true;
        fragment.adapterFresh(names("x"));
        assertEquals(Arrays.asList("x"), fragment.adapter.getData());
        assertEquals(LoadMoreView.STATUS_DEFAULT, fragment.loadMoreView.getLoadMoreStatus());

        // A first page known to be the last one shows the end at once.
        fragment.bCanloadMore = false;
        // With the flag cleared first, even a fresh one-row page shows the end footer straight
        // away.
        fragment.adapterFresh(names("y"));
        assertEquals(LoadMoreView.STATUS_END, fragment.loadMoreView.getLoadMoreStatus());
    }

    @Test
    public void emptyStateClearsRowsAndShowsTheTipThatCallsBackOnClick() {
        fragment.adapterFresh(names("a"));
        // Called while one row is shown; the empty state must remove it as well as add the tip.
        fragment.adapterEmpty(R.drawable.empty_icon, "还没有内容", true, true, true);
        assertEquals(0, fragment.adapter.getData().size());
        assertEquals(1, fragment.adapter.getEmptyViewCount());
        TextView tip = (TextView) fragment.adapter.getEmptyView().findViewById(R.id.ks_empty_tip);
        assertEquals("还没有内容", tip.getText().toString());

        // The adapter keeps the empty view inside its own frame.
        ((ViewGroup) fragment.adapter.getEmptyView()).getChildAt(0).performClick();
        assertEquals(1, fragment.emptyClicks);
    }

    @Test
    public void pullCallsOnRefreshButShowFreshingViewDoesNot() {
        // Showing the refresh indicator by code must not trigger a data reload.
        fragment.showFreshingView();
        assertEquals(0, fragment.refreshes);
        fragment.endFreshingView();
        // Idling after endFreshingView lets the layout finish its closing before a real pull
        // starts.
        ShadowLooper.idleMainLooper();

        // Starting a refresh on the layout, as a pull would, calls onRefresh exactly once.
        fragment.refreshLayout.startRefresh();
        assertEquals(1, fragment.refreshes);
    }
}
