/*
 * Exercises the paging and empty-state helpers of RecycleViewActivityTwinklingRefresh through
 * NamesActivity, a string list page that counts empty-view callbacks. The page builds a single
 * BaseQuickAdapter on the first getAdapter call and gives it a SimpleLoadMoreView. The tests read
 * that view's status to see whether the footer offers more or shows the end. The test runs under a
 * plain Application, so the app's own application class is not started.
 */
package com.ks.kaishustory.base.activity.impl;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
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

import java.util.ArrayList;
import java.util.Arrays;

/** Paging and empty states of the list activity base, through a small list page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListActivityPagingTest {

    public static class NamesActivity extends RecycleViewActivityTwinklingRefresh<String> {
        int refreshes;
        /**
         * Counts onEmptyViewClick calls, which the empty-view tap must trigger exactly once.
         */
        int emptyClicks;
        /**
         * Held in a field so the tests can read the footer status from the same instance the
         * adapter uses.
         */
        final LoadMoreView loadMoreView = new SimpleLoadMoreView();
        BaseQuickAdapter<String, BaseViewHolder> adapter;

        @Override
        protected int getLayoutResId() {
            return R.layout.common_list_activity;
        }

        @Override
        protected String getTitleName() {
            return "名字";
        }

        @Override
        protected String getUmPageName() {
            return "名字列表";
        }

        @Override
        protected boolean isFragmentContainer() {
            return false;
        }

        @Override
        protected BaseQuickAdapter getAdapter() {
            // Built once and reused, so the base class and the test's page.adapter always hold the
            // same instance and its rows.
            if (adapter == null) {
                adapter = new BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_1) {
                    @Override
                    protected void convert(BaseViewHolder helper, String item) {
                        helper.setText(android.R.id.text1, item);
                    }
                };
                adapter.setLoadMoreView(loadMoreView);
                // The page itself receives load-more requests from the adapter.
                adapter.setOnLoadMoreListener(this);
            }
            return adapter;
        }

        @Override
        public void onRefresh() {
            refreshes++;
        }

        @Override
        protected void onEmptyViewClick() {
            emptyClicks++;
        }
    }

    private NamesActivity page;

    @Before
    public void setUp() {
        page = Robolectric.buildActivity(NamesActivity.class).setup().get();
    }

    private View emptyView() {
        // getEmptyView returns the adapter's container, so the view the page set, which takes the
        // click, is its first child.
        return ((ViewGroup) page.adapter.getEmptyView()).getChildAt(0);
    }

    @Test
    public void pagesAppendUntilTheLastOneAndTheTitleShows() {
        assertEquals("名字", ((TextView) page.findViewById(R.id.ks_title_text)).getText().toString());
        page.adapterFresh(new ArrayList<>(Arrays.asList("a", "b")));
        page.adapterLoadMore(new ArrayList<>(Arrays.asList("c")));
        assertEquals(Arrays.asList("a", "b", "c"), page.adapter.getData());
        // After a page that is not marked last, the footer stays in its default state.
        assertEquals(LoadMoreView.STATUS_DEFAULT, loadStatus());

        // The flag is cleared before adapterLoadComplete, which then shows the end footer instead
        // of the default.
        page.bCanloadMore = false;
        page.adapterLoadComplete();
        assertEquals(LoadMoreView.STATUS_END, loadStatus());
    }

    private int loadStatus() {
        return page.loadMoreView.getLoadMoreStatus();
    }

    @Test
    public void emptyAndNetworkErrorViewsCallBackOnClick() {
        // A null first page is accepted before the empty view is set.
        page.adapterFresh(null);
        // No click listener is passed, so a tap on the empty view falls back to onEmptyViewClick,
        // as the next assertion shows.
        page.adapterEmptyWithoutTabLayout(0, "暂无数据", false, null);
        assertEquals(1, page.adapter.getEmptyViewCount());
        emptyView().performClick();
        assertEquals(1, page.emptyClicks);

        final int[] retries = {0};
        // The network-error view replaces the empty view and routes its click to the given
        // listener; the one-element array lets the anonymous class count.
        page.adapterNetworkError(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retries[0]++;
            }
        });
        emptyView().performClick();
        assertEquals(1, retries[0]);

        // After removal the adapter reports no empty view at all.
        page.removeEmptyView();
        assertEquals(0, page.adapter.getEmptyViewCount());
    }
}
