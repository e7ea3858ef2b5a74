/*
 * Drives the accompanying-course detail page under Robolectric: each test logs a user in, opens a
 * course by id from the host tab, waits for server answers to reach the views, then checks
 * playback, the paywall and comments. The player is found by walking the window's view tree. The
 * recycler's rows are flattened into one list of texts, so a contains check can match a line from
 * any row. tearDown logs out and calls unenrolAll after every test. The comment test deletes what
 * it posted in a finally block, so neither the enrolment nor new comments reach other tests.
 */
package com.ks.kaishustory.pages.accompany;

import static com.ks.kaishustory.pages.BrowseScreens.follow;
import static com.ks.kaishustory.pages.BrowseScreens.host;
import static com.ks.kaishustory.pages.BrowseScreens.login;
import static com.ks.kaishustory.pages.BrowseScreens.logout;
import static com.ks.kaishustory.pages.BrowseScreens.rows;
import static com.ks.kaishustory.pages.BrowseScreens.texts;
import static com.ks.kaishustory.pages.BrowseScreens.waitFor;
import static com.ks.kaishustory.pages.CampScreens.enrol;
import static com.ks.kaishustory.pages.CampScreens.unenrolAll;
import static com.ks.kaishustory.pages.CampScreens.videoUrl;
import static com.ks.kaishustory.pages.CampScreens.waitText;
import static com.ks.kaishustory.pages.CommentScreens.clickInRow;
import static com.ks.kaishustory.pages.CommentScreens.row;
import static com.ks.kaishustory.pages.CommentScreens.rowTexts;
import static com.ks.kaishustory.pages.MineScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ks.kaishustory.R;
import com.ks.kaishustory.TestKaishuApplication;
import com.ks.kaishustory.bean.trainingcamp.LatestPlayItem;
import com.ks.kaishustory.db.KSStoryDatabaseHelper;
import com.ks.kaishustory.pages.publish.PublishActivity;
import com.ks.kaishustory.pages.simple.CommentListMutiTypeActivity;
import com.ks.kaishustory.video.MultiSampleVideo;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.backend.CommentsEndpoints;

@RunWith(RobolectricTestRunner.class)
public class AccomCourseDetailActivityTest {

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so the next test starts logged out and
        // without the enrolment the sold-course test makes.
        logout();
        unenrolAll();
    }

    /** A course as a course row of the course tab opens it. */
    private static AccomCourseDetailActivity open(int storyId) {
        // follow turns the intent the host started into the running detail activity; callers still
        // wait for its views to fill before asserting.
        Activity tab = host();
        AccomCourseDetailActivity.startActivity(tab, storyId);
        return follow(tab, AccomCourseDetailActivity.class);
    }

    private static MultiSampleVideo player(AccomCourseDetailActivity page) {
        return findPlayer(page.getWindow().getDecorView());
    }

    /**
     * Depth-first search that returns the first MultiSampleVideo in child order, or null when none
     * is attached yet; the waitFor lambdas call player() on every poll, so a player added later is
     * still found.
     */
    private static MultiSampleVideo findPlayer(View v) {
        if (v instanceof MultiSampleVideo) {
            return (MultiSampleVideo) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                MultiSampleVideo found = findPlayer(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Concatenates, row by row, the texts that texts() returns for each row rows() yields, so a
     * contains check matches a line from any row.
     */
    private static List<String> shown(AccomCourseDetailActivity page) {
        List<String> all = new ArrayList<>();
        for (View row : rows(page.getRecyclerView())) {
            all.addAll(texts(row));
        }
        return all;
    }

    @Test
    public void aFreeCoursePlaysAndGoesIntoTheListenHistory() {
        login("10001");
        AccomCourseDetailActivity page = open(1401);
        View root = page.getWindow().getDecorView();
        // The title comes with the course detail, so waiting for it means the detail has arrived
        // before the player is looked at.
        waitText(root, R.id.tv_course_title, "好饿的毛毛虫");
        // The player gets its source only after loading, so this polls until a URL is set; the
        // next line requires a play token for video 1401 in it.
        waitFor(() -> videoUrl(player(page)) != null);
        assertTrue(videoUrl(player(page)), videoUrl(player(page)).contains("media/video/1401.mp4?token="));
        // the video lasts as its media (300 s served at 200 bytes a second) and ends there
        waitFor(() -> player(page).getDuration() > 0);
        assertEquals(7494, player(page).getDuration());
        // Advances the main looper by eight seconds so playback runs to its end and the player
        // reports auto-complete.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertEquals(GSYVideoView.CURRENT_STATE_AUTO_COMPLETE, player(page).getCurrentState());
        // The comment block loads apart from the detail; its header carries the comment count,
        // here the two comments the server already holds.
        waitFor(() -> shown(page).contains("评论(2)"));
        assertTrue(shown(page).contains("豆豆爸爸: 孩子很喜欢"));

        boolean listened = false;
        // Playing the course writes it to the local play-history database; the |= scan passes if
        // any saved item has story id 1401, whatever its position and however many duplicates
        // there are.
        for (LatestPlayItem item : KSStoryDatabaseHelper.getInstance().getAllCourseDetailBeans()) {
            listened |= item.storyid == 1401;
        }
        assertTrue(listened);
    }

    @Test
    public void theSectionsOfASoldCoursePlayOnlyForItsBuyers() {
        login("10001");
        // Snapshot of token requests made so far, so the wait below notices the one this page
        // sends and not earlier ones.
        int tokens = count("GET /storyservice/play/token");
        AccomCourseDetailActivity page = open(1411);
        waitFor(() -> shown(page).contains("第一节 唱一唱"));
        waitFor(() -> count("GET /storyservice/play/token") > tokens);
        // Once the token request is logged, settle gives its answer time to reach the main thread;
        // without it the null-URL check could pass only because the reply had not come yet.
        settle();
        assertNull(videoUrl(player(page)));
        // Without a purchase the user gets no video source, only this toast.
        assertEquals("购买后可观看", ShadowToast.getTextOfLatestToast());

        // Enrols user 10001 and opens a fresh page instance, whose token request now yields the
        // first section's video.
        enrol("10001", 9101);
        AccomCourseDetailActivity bought = open(1411);
        waitFor(() -> videoUrl(player(bought)) != null);
        assertTrue(videoUrl(player(bought)), videoUrl(player(bought)).contains("media/video/141101.mp4?token="));
    }

    @Test
    public void theCommentsOpenTheirListWherePublishedCommentsAreRepliedToAndLiked() {
        login("10001");
        AccomCourseDetailActivity page = open(1401);
        // the lesson's fee comes with the course's detail, which the comment list's write button checks
        waitText(page.getWindow().getDecorView(), R.id.tv_course_title, "好饿的毛毛虫");
        waitFor(() -> shown(page).contains("评论(2)"));
        ((View) page.findViewById(R.id.tv_accom_comment_title).getParent()).performClick();
        CommentListMutiTypeActivity comments = follow(page, CommentListMutiTypeActivity.class);
        // Row 0 is the list header, later asserted to hold the total, so three rows means the
        // header plus the two comments.
        waitFor(() -> rowTexts(comments).size() == 3);

        comments.findViewById(R.id.btn_add_message).performClick();
        // The write button starts PublishActivity by intent; building it from the next started
        // intent hands it the extras the comment list set.
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The send button stays disabled until text is entered.
        assertFalse(publish.findViewById(R.id.tvRightSubMenu).isEnabled());
        ((TextView) publish.findViewById(R.id.etWorkContent)).setText("毛毛虫吃了好多");
        publish.findViewById(R.id.tvRightSubMenu).performClick();
        // Everything after publishing sits in try, so the finally block removes the posted comment
        // even when an assertion fails; otherwise later runs would see a third comment on course
        // 1401.
        try {
            waitFor(() -> "全部留言(3)".equals(rowTexts(comments).get(0)));
            assertTrue(rowTexts(comments).get(1).contains("小鱼妈妈 | 赞 0 | 毛毛虫吃了好多"));
            // The detail page behind the list updates its own count as well.
            waitFor(() -> shown(page).contains("评论(3)"));

            // Clicking the new comment's row opens the reply box; the reply then appears inside
            // that same row, and the like button in it raises the row's like count to 1.
            row(comments, 1).performClick();
            type(comments, R.id.commentEdit, "明天再看");
            comments.findViewById(R.id.tv_comment_send).performClick();
            waitFor(() -> rowTexts(comments).get(1).contains("小鱼妈妈: 明天再看"));
            clickInRow(comments, 1, R.id.comment_like);
            waitFor(() -> rowTexts(comments).get(1).contains("已赞 1"));
        } finally {
            // New comments are told apart from the seeded ones by a storycommentid above 9000 on
            // story 1401.
            CommentsEndpoints.of(TestKaishuApplication.server()).comments
                    .removeIf(c -> c.getIntValue("storyid") == 1401 && c.getIntValue("storycommentid") > 9000);
        }
    }

    /** Lets an answer on its way arrive. */
    private static void settle() {
        // Busy-loops for 300 ms of wall-clock time, draining the main looper on each pass, so
        // callbacks that network threads post in that window run; it waits for no particular
        // reply.
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Counts exact matches of a "METHOD /path" string in the server's request log, so a different
     * method or an added query string would not match.
     */
    private static int count(String request) {
        int n = 0;
        for (String r : TestKaishuApplication.server().requests()) {
            n += r.equals(request) ? 1 : 0;
        }
        return n;
    }
}
