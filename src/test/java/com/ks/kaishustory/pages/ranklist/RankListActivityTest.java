/*
 * A Robolectric test of the rank list screen, started from a host through RankListActivity.show.
 * The screen shows two tabs, 热播榜 and VIP榜, and each tab's fragment holds its own RecyclerView. The
 * test reads each list through the fragment manager, waits for its names, and checks the top story
 * and that paid-only filtering holds on the VIP tab.
 */
package com.ks.kaishustory.pages.ranklist;

import static com.ks.kaishustory.pages.BrowseScreens.follow;
import static com.ks.kaishustory.pages.BrowseScreens.host;
import static com.ks.kaishustory.pages.BrowseScreens.rows;
import static com.ks.kaishustory.pages.BrowseScreens.texts;
import static com.ks.kaishustory.pages.BrowseScreens.waitNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ks.kaishustory.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RankListActivityTest {

    /** The list of the n-th tab (its fragments are added in tab order). */
    private static RecyclerView tab(RankListActivity page, int n) {
        // This relies on getFragments returning fragments in the order they were added, so index 0
        // is 热播榜 and index 1 is VIP榜.
        return page.getSupportFragmentManager().getFragments().get(n).getView().findViewById(R.id.recyclerView);
    }

    @Test
    public void hotAndVipTabsRankStoriesByPlays() {
        Activity home = host();
        RankListActivity.show(home);
        RankListActivity page = follow(home, RankListActivity.class);
        assertEquals(Arrays.asList("热播榜", "VIP榜"), texts(page.findViewById(R.id.tl_fragment)));

        RecyclerView hot = tab(page, 0);
        // Waits until 20 names are shown. The first row's tv_count text must then read 1.
        List<String> names = waitNames(hot, 20);
        assertEquals("西游记·石猴出世", names.get(0));
        assertEquals("1", ((TextView) rows(hot).get(0).findViewById(R.id.tv_count)).getText().toString());

        // the VIP list holds only paid stories
        RecyclerView vip = tab(page, 1);
        // The VIP fragment loads its list separately, so it gets its own wait, here for six names.
        List<String> paid = waitNames(vip, 6);
        assertEquals("唐诗·静夜思", paid.get(0));
        assertFalse(paid.contains("西游记·石猴出世"));
    }
}
