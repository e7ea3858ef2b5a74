/*
 * Opens the newest-stories list for a home nav item and counts GET requests to the latest-story
 * endpoint to check paging. Pages of ten load as the end of the list is reached, until a page
 * shorter than ten arrives. After that, another load-more sends no request.
 */
package com.ks.kaishustory.pages.list;

import static com.ks.kaishustory.pages.BrowseScreens.follow;
import static com.ks.kaishustory.pages.BrowseScreens.host;
import static com.ks.kaishustory.pages.BrowseScreens.names;
import static com.ks.kaishustory.pages.BrowseScreens.waitFor;
import static com.ks.kaishustory.pages.BrowseScreens.waitNames;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.ks.kaishustory.TestKaishuApplication;
import com.ks.kaishustory.bean.HomeNavItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LatestAblumListActivityTest {

    /**
     * Counts logged requests to the latest-story endpoint; subtracting the count taken before
     * opening leaves only this page's requests.
     */
    private static long latestRequests() {
        return TestKaishuApplication.server().requests().stream().filter(r -> r.equals("GET /storyservice/story/latest")).count();
    }

    @Test
    public void newestStoriesComeTenAPageUntilAShortPageEndsPaging() {
        HomeNavItem nav = new HomeNavItem();
        nav.navid = "100002";
        nav.name = "最新故事";
        long before = latestRequests();
        Activity home = host();
        LatestAblumListActivity.startActivity(home, nav);
        LatestAblumListActivity page = follow(home, LatestAblumListActivity.class);
        RecyclerView list = page.getRecyclerView();

        List<String> first = waitNames(list, 10);
        assertEquals("早安儿歌·刷牙歌", first.get(0));

        // 38 stories: reaching the end of the list loads the next page, 10, 10, then a short one
        // of 8 that ends paging; no fifth page is asked for
        waitFor(() -> names(list).size() == 38);
        names(list);
        // A manual load-more after the short page: paging has ended, so the count stays at four
        // requests (10 + 10 + 10 + 8 = 38 stories).
        page.onLoadMore();
        assertEquals(4, latestRequests() - before);
    }
}
