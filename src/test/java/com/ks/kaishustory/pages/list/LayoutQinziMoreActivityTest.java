/*
 * Opens the parent-child course "more" page for block 23 with three columns, and checks its grid
 * and its scrolling. Each list row holds three courses, and clicking a cell starts the course
 * detail page. The second test makes a one-pixel smooth scroll and advances the main looper by a
 * second, to check that the list settles back to idle.
 */
package com.ks.kaishustory.pages.list;

import static com.ks.kaishustory.pages.BrowseScreens.follow;
import static com.ks.kaishustory.pages.BrowseScreens.host;
import static com.ks.kaishustory.pages.BrowseScreens.rows;
import static com.ks.kaishustory.pages.BrowseScreens.started;
import static com.ks.kaishustory.pages.BrowseScreens.texts;
import static com.ks.kaishustory.pages.BrowseScreens.waitFor;
import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ks.kaishustory.R;
import com.ks.kaishustory.pages.accompany.AccomCourseDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LayoutQinziMoreActivityTest {

    @Test
    public void moreOfACourseBlockShowsItsCoursesThreeARowAndOpensOne() {
        Activity home = host();
        // The last argument, 3, is the number of courses per row, as the first row's first three
        // texts show.
        LayoutQinziMoreActivity.startActivity(home, 23, "陪伴课", 3);
        LayoutQinziMoreActivity page = follow(home, LayoutQinziMoreActivity.class);
        RecyclerView list = page.getRecyclerView();
        // Polls until the second row is bound and shows its first course, so the first row is
        // filled by then.
        waitFor(() -> rows(list).size() >= 2 && texts(rows(list).get(1)).contains("小蓝和小黄"));
        List<View> rows = rows(list);
        assertEquals(Arrays.asList("好饿的毛毛虫", "猜猜我有多爱你", "大卫不可以"), texts(rows.get(0)).subList(0, 3));

        // Clicking a cell in the first row starts AccomCourseDetailActivity.
        rows.get(0).findViewById(R.id.qinzi_cell2).performClick();
        assertEquals(AccomCourseDetailActivity.class.getName(), started(page));
    }

    @Test
    public void aScrollEndingWithTheFooterInViewLeavesThePageRunning() {
        Activity home = host();
        LayoutQinziMoreActivity.startActivity(home, 23, "陪伴课", 3);
        LayoutQinziMoreActivity page = follow(home, LayoutQinziMoreActivity.class);
        RecyclerView list = page.getRecyclerView();
        waitFor(() -> rows(list).size() >= 2);
        // A one-pixel scroll with the footer already in view reaches the bottom at once; idling
        // one second of looper time lets the scroll, and any load-more it sets off, run to the
        // end.
        list.smoothScrollBy(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The list must be back to idle, and reaching this line means nothing was thrown during
        // the scroll.
        assertEquals(RecyclerView.SCROLL_STATE_IDLE, list.getScrollState());
    }
}
