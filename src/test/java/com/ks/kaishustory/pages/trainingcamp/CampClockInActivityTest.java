/*
 * Robolectric tests of the camp clock-in page, reached as a user does: user 10001 enrols in camp
 * 9201 and taps the sign-in entry on the camp detail page. The tests check what a click sent by
 * reading the test server's CampEndpoints records of sign days and posts. The first test covers
 * the one clock-in allowed per day; the second replies to a post and then deletes the reply.
 * tearDown clears the login, the enrolments, every sign day and this user's posts, so the tests do
 * not depend on their order.
 */
package com.ks.kaishustory.pages.trainingcamp;

import static com.ks.kaishustory.pages.BrowseScreens.follow;
import static com.ks.kaishustory.pages.BrowseScreens.host;
import static com.ks.kaishustory.pages.BrowseScreens.login;
import static com.ks.kaishustory.pages.BrowseScreens.logout;
import static com.ks.kaishustory.pages.BrowseScreens.rows;
import static com.ks.kaishustory.pages.BrowseScreens.texts;
import static com.ks.kaishustory.pages.BrowseScreens.waitFor;
import static com.ks.kaishustory.pages.CampScreens.enrol;
import static com.ks.kaishustory.pages.CampScreens.text;
import static com.ks.kaishustory.pages.CampScreens.unenrolAll;
import static com.ks.kaishustory.pages.CampScreens.waitText;
import static com.ks.kaishustory.pages.CampScreens.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.ks.kaishustory.R;
import com.ks.kaishustory.TestKaishuApplication;
import com.ks.kaishustory.pages.xly.TrainingCampDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.backend.CampEndpoints;

@RunWith(RobolectricTestRunner.class)
public class CampClockInActivityTest {

    @After
    public void tearDown() {
        logout();
        unenrolAll();
        // Sign days are keyed as user:stage, for example 10001:3015, and are cleared for every
        // user.
        CampEndpoints.of(TestKaishuApplication.server()).signDays.clear();
        // Only posts by 10001 are removed; posts seeded for other users stay for later tests.
        CampEndpoints.of(TestKaishuApplication.server()).posts.removeIf(p -> "10001".equals(p.getString("userid")));
    }

    /** The clock-in page as the camp page's "my lessons" tab opens it. */
    private static CampClockInActivity openFromCampPage() {
        Activity tab = host();
        TrainingCampDetailActivity.startActivity(tab, "9201");
        TrainingCampDetailActivity camp = follow(tab, TrainingCampDetailActivity.class);
        // The camp page must show its sign status, which means its data has loaded, before its
        // sign entry is tapped.
        waitText(camp.getWindow().getDecorView(), R.id.tv_camp_sign_status, "去打卡");
        camp.findViewById(R.id.layout_camp_sign).performClick();
        return follow(camp, CampClockInActivity.class);
    }

    /** The row of the list that shows the text. */
    private static View row(RecyclerView list, String text) {
        // Returns the first laid-out row whose texts include the given text, or null when none
        // does, so tests can wait for a row to appear or vanish.
        for (View row : rows(list)) {
            if (texts(row).contains(text)) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void clockingInOnceADay() {
        login("10001");
        enrol("10001", 9201);
        CampClockInActivity page = openFromCampPage();
        View root = page.getWindow().getDecorView();
        waitText(root, R.id.tv_myclockin_count, "已累计打卡0天");
        assertEquals("打卡", text(root, R.id.btn_clock_in));

        root.findViewById(R.id.btn_clock_in).performClick();
        waitFor(() -> root.findViewById(R.id.iv_clockin_image).getVisibility() == View.VISIBLE);
        // Today's date as yyyy-MM-dd is what the test expects in the server's sign-day set under
        // key 10001:3015.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(CampEndpoints.of(TestKaishuApplication.server()).signDays.get("10001:3015").contains(today));
        waitText(root, R.id.tv_myclockin_count, "已累计打卡1天");
        waitFor(() -> row(page.getRecyclerView(), "第1天打卡") != null);

        // a second clock-in the same day is refused
        CampClockInActivity.postClockIn(page, 3015, "", data -> {
            throw new AssertionError("clocked in twice");
        });
        waitToast("今天已经打过卡了");
    }

    @Test
    public void replyingToAPostAndDeletingTheReply() {
        login("10001");
        enrol("10001", 9201);
        CampClockInActivity page = openFromCampPage();
        RecyclerView list = page.getRecyclerView();
        waitFor(() -> row(list, "今天读完了，打卡！") != null);
        // The reply control opens the reply bar, with a hint that names the post's author.
        row(list, "今天读完了，打卡！").findViewById(R.id.tv_post_reply).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_reply_content).getVisibility());
        assertEquals("回复豆豆爸爸:", ((EditText) page.findViewById(R.id.portrait_reply_text_edit)).getHint().toString());

        ((EditText) page.findViewById(R.id.portrait_reply_text_edit)).setText("读得真好");
        page.findViewById(R.id.tv_camp_send).performClick();
        // Post 5001 is read from the server's records; it starts with one reply, so a count of 2
        // means the new reply was stored, at index 1.
        JSONObject post = CampEndpoints.of(TestKaishuApplication.server()).posts.stream()
                .filter(p -> p.getIntValue("commentId") == 5001).findFirst().get();
        waitFor(() -> post.getJSONArray("replies").size() == 2);
        assertEquals("读得真好", post.getJSONArray("replies").getJSONObject(1).getString("comment"));
        waitFor(() -> row(list, "小鱼妈妈: 读得真好") != null);

        // tapping one's own reply offers to delete it
        findText(row(list, "小鱼妈妈: 读得真好"), "小鱼妈妈: 读得真好").performClick();
        page.findViewById(R.id.select_statistics).performClick();
        waitFor(() -> post.getJSONArray("replies").size() == 1);
        waitFor(() -> row(list, "小鱼妈妈: 读得真好") == null);
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text; returns null
     * when no view in the tree matches.
     */
    private static View findText(View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
