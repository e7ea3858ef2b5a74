/*
 * Robolectric tests of two camp list pages: the clock-in history opened from a push message, and
 * the user's own homework list. Each test opens its page with the page's static starter from a
 * plain host activity and reads the rows through shown, which flattens every text of the laid-out
 * rows. In the test data, user 10001 has a clock-in post but no homework and 10002 has homework,
 * which decides which user each test logs in.
 */
package com.ks.kaishustory.pages.trainingcamp;

import static com.ks.kaishustory.pages.BrowseScreens.host;
import static com.ks.kaishustory.pages.BrowseScreens.follow;
import static com.ks.kaishustory.pages.BrowseScreens.login;
import static com.ks.kaishustory.pages.BrowseScreens.logout;
import static com.ks.kaishustory.pages.BrowseScreens.rows;
import static com.ks.kaishustory.pages.BrowseScreens.texts;
import static com.ks.kaishustory.pages.BrowseScreens.waitFor;
import static com.ks.kaishustory.pages.CampScreens.enrol;
import static com.ks.kaishustory.pages.CampScreens.text;
import static com.ks.kaishustory.pages.CampScreens.unenrolAll;
import static com.ks.kaishustory.pages.CampScreens.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.MessageSkipData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The clock-in history a push message opens, and the user's homework.
 */
@RunWith(RobolectricTestRunner.class)
public class CampListsTest {

    @After
    public void tearDown() {
        logout();
        unenrolAll();
    }

    /**
     * Gathers every text of every laid-out row into one list, so a test can look for a text
     * without knowing which row holds it.
     */
    private static List<String> shown(RecyclerView list) {
        List<String> all = new ArrayList<>();
        for (View row : rows(list)) {
            all.addAll(texts(row));
        }
        return all;
    }

    @Test
    public void aClockInPushOpensTheStagesHistoryWithItsHeader() {
        login("10001");
        enrol("10001", 9201);
        // The push carries camp 301 and stage 3015, with contentId set to the stage too, and
        // comment 5001, the post the test expects to find.
        MessageSkipData push = new MessageSkipData();
        push.campId = 301;
        push.stageId = 3015;
        push.contentId = 3015;
        push.commentId = "5001";
        Activity messages = host();
        CampClockHistoryActivity.startActivity(messages, push);
        CampClockHistoryActivity page = follow(messages, CampClockHistoryActivity.class);
        RecyclerView list = page.getRecyclerView();
        waitFor(() -> shown(list).contains("今天读完了，打卡！"));
        // The count text, showing one clock-in, is also among the row texts.
        assertTrue(shown(list).contains("打卡(1)"));
        View header = page.getWindow().getDecorView();
        waitText(header, R.id.tv_camp_desc, "21天英语绘本训练营");
        assertEquals("读完今天的绘本来打卡", text(header, R.id.tv_clock_in_text));

        // the camp title opens the camp
        header.findViewById(R.id.layout_story_title).performClick();
        // Tapping the camp title opens the camp page, which carries product id 9201.
        assertEquals("9201", follow(page, CampInfoActivity.class).getProductId());
    }

    @Test
    public void myHomeworkListsOnlyTheUsersOwnHomeworkOfTheStage() {
        login("10002");
        enrol("10002", 9201);
        Activity camp = host();
        // startAcitivity takes the camp, the stage and the product id.
        MyHomeWorkActivity.startAcitivity(camp, 301, 3015, "9201");
        MyHomeWorkActivity page = follow(camp, MyHomeWorkActivity.class);
        RecyclerView list = page.getRecyclerView();
        waitFor(() -> shown(list).contains("apple, banana, pear"));
        // my homework has no count title, and the clock-ins are not homework
        assertFalse(shown(list).contains("今天读完了，打卡！"));
        // With homework present, the empty-data view stays hidden.
        assertEquals(View.GONE, page.findViewById(R.id.include_global_nodata).getVisibility());
    }

    @Test
    public void noHomeworkShowsTheEmptyPage() {
        login("10001");
        enrol("10001", 9201);
        Activity camp = host();
        MyHomeWorkActivity.startAcitivity(camp, 301, 3015, "9201");
        MyHomeWorkActivity page = follow(camp, MyHomeWorkActivity.class);
        // With no homework for 10001, the page shows its empty-data view once loading ends.
        waitFor(() -> page.findViewById(R.id.include_global_nodata).getVisibility() == View.VISIBLE);
    }
}
