/*
 * Robolectric tests of the story comment screen against the backend that TestKaishuApplication
 * serves over HTTP. Each test logs a user in, opens the screen as the player does through
 * showStoryComments and waits until rows or the empty view show, then sends text, records voice,
 * likes, replies or deletes, checking both the rows and the backend's stored comment list. That
 * list is shared by every test, so a test that seeds it removes its entries again, and tearDown
 * waits for running OkHttp calls so that no late answer reaches the next test.
 */
package com.ks.kaishustory.pages.simple;

import static com.ks.kaishustory.pages.CommentScreens.rowTexts;
import static com.ks.kaishustory.pages.MineScreens.follow;
import static com.ks.kaishustory.pages.MineScreens.host;
import static com.ks.kaishustory.pages.MineScreens.text;
import static com.ks.kaishustory.pages.MineScreens.waitFor;
import static com.ks.kaishustory.pages.MineScreens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ks.kaishustory.R;
import com.ks.kaishustory.TestKaishuApplication;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.pages.CommentScreens;
import com.ks.kaishustory.pages.MineScreens;
import com.kszhy.http.okhttp.OkHttpUtils;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

import standin.backend.BackendServer;
import standin.backend.CommentsEndpoints;
import standin.backend.UtilsEndpoints;


@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class StoryOrSpecialCommentListActivityTest {

    /**
     * One server for the whole application; comments.comments is its live store, read for checks
     * and seeded directly in the paging test.
     */
    private final BackendServer server = TestKaishuApplication.server();
    private final CommentsEndpoints comments = CommentsEndpoints.of(server);

    /** As the player opens it: the story's comments, the user logged in. */
    private StoryOrSpecialCommentListActivity open(int storyId, String name, String feetype) {
        // Only id, name and fee type are set; the paid-story test passes "01" where the others
        // pass "00".
        StoryBean story = new StoryBean();
        story.setStoryid(storyId);
        story.setStoryname(name);
        story.setFeetype(feetype);
        Activity player = host();
        StoryOrSpecialCommentListActivity.showStoryComments(player, story);
        StoryOrSpecialCommentListActivity screen = follow(player, StoryOrSpecialCommentListActivity.class);
        // Either outcome ends the wait, so a story without comments (105) opens as well as a
        // filled one.
        waitFor(() -> !rowTexts(screen).isEmpty() || screen.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        return screen;
    }

    /** The page's requests are answered before the next test (a late answer laid out its window there). */
    @After
    public void tearDown() {
        waitFor(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        // Runs the main-looper callbacks those finished calls posted, while this test's window
        // still exists.
        ShadowLooper.idleMainLooper();
    }

    private static void send(StoryOrSpecialCommentListActivity screen, String text) {
        // The text is typed into the input before send is clicked; an empty string is typed as
        // well, to reach the screen's empty-input check.
        MineScreens.type(screen, R.id.et_sendmessage, text);
        screen.findViewById(R.id.tv_send_message).performClick();
    }

    @Test
    public void textCommentLikeAndDeleteOfTheOwnComment() {
        MineScreens.login("10001");
        StoryOrSpecialCommentListActivity screen = open(101, "小兔子乖乖", "00");
        List<String> rows = rowTexts(screen);
        // Row 0 is the pinned comment, and its first reply is shown inside the row.
        assertTrue(rows.get(0), rows.get(0).contains("每天睡前都要听一遍") && rows.get(0).contains("置顶"));
        assertTrue(rows.get(0).contains("小鱼妈妈: 我家宝贝也是"));
        // The story starts with three comments on the backend.
        assertEquals("3", text(screen, R.id.tv_commentcount));

        send(screen, "兔子真乖");
        waitFor(() -> rowTexts(screen).size() == 4);
        // the new comment goes below the pinned one
        assertTrue(rowTexts(screen).get(1).contains("兔子真乖"));
        assertEquals("4", text(screen, R.id.tv_commentcount));
        // A successful send clears the input.
        assertEquals("", text(screen, R.id.et_sendmessage));

        CommentScreens.clickInRow(screen, 0, R.id.comment_like);
        waitFor(() -> rowTexts(screen).get(0).contains("赞 0"));

        CommentScreens.clickInRow(screen, 1, R.id.comment_delete);
        waitFor(() -> rowTexts(screen).size() == 3);
        assertEquals("3", text(screen, R.id.tv_commentcount));
        // Deletion reaches the backend store, not only the list.
        assertFalse(comments.comments.stream().anyMatch(c -> "兔子真乖".equals(c.getString("comment"))));
    }

    @Test
    public void voiceCommentIsRecordedUploadedAndListed() throws Exception {
        MineScreens.login("10001");
        StoryOrSpecialCommentListActivity screen = open(102, "三只小猪", "00");
        // Switching the input type shows the voice bar with its talk button.
        screen.findViewById(R.id.iv_change_input_type).performClick();
        View talk = screen.findViewById(R.id.tv_input_voice);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.voicebottom).getVisibility());

        // too short: nothing is sent
        press(talk, MotionEvent.ACTION_DOWN);
        // Only 400 ms pass between press and release, too short for a voice comment, so a toast is
        // shown and nothing is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        press(talk, MotionEvent.ACTION_UP);
        waitForToast("时间太短");

        speakThreeSeconds(screen, talk);
        waitFor(() -> rowTexts(screen).size() == 1);
        // The three-second hold is listed with a duration of 3; the stored comment has type 2, and
        // its text holds the object-store path of the uploaded audio.
        assertTrue(rowTexts(screen).get(0), rowTexts(screen).get(0).contains("▶ 3''"));
        JSONObject stored = comments.comments.get(comments.comments.size() - 1);
        assertEquals(2, stored.getIntValue("type"));
        assertEquals(3, stored.getIntValue("duration"));
        assertTrue(stored.getString("comment").contains("/oss/kstory/comments-audio/"));
    }

    @Test
    public void aCancelledPressSendsNothingAndAFailedUploadStaysAsAFailedVoice() throws Exception {
        MineScreens.login("10001");
        StoryOrSpecialCommentListActivity screen = open(107, "画蛇添足", "00");
        screen.findViewById(R.id.iv_change_input_type).performClick();
        View talk = screen.findViewById(R.id.tv_input_voice);

        // a press the system takes away stops the recording and sends nothing
        press(talk, MotionEvent.ACTION_DOWN);
        // Held for 1.5 s before the cancel; the next 500 ms let the stop run before the checks on
        // the pressed state, the countdown and the wake lock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        press(talk, MotionEvent.ACTION_CANCEL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(talk.isPressed());
        assertEquals(View.GONE, screen.findViewById(R.id.time_down_layout).getVisibility());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // the object store refuses the voice: it is listed as not sent
        UtilsEndpoints store = UtilsEndpoints.of(server);
        // Every PUT under /oss/ now answers 503. The finally block installs a handler that stores
        // the body under the path after "/oss/" and answers 200, so uploads work again in later
        // tests.
        server.onPrefix("PUT", "/oss/", req -> new BackendServer.Raw(new MockResponse().setResponseCode(503)));
        try {
            speakThreeSeconds(screen, talk);
            waitFor(() -> rowTexts(screen).size() == 1);
            assertTrue(rowTexts(screen).get(0), rowTexts(screen).get(0).contains("发送失败"));
        } finally {
            server.onPrefix("PUT", "/oss/", req -> {
                store.objects.put(req.path.substring("/oss/".length()), req.raw.getBody().readByteArray());
                return new BackendServer.Raw(new MockResponse().setResponseCode(200));
            });
        }
    }

    @Test
    public void theCountIsTheServersTotalWhenTheCommentsFillMoreThanAPage() {
        MineScreens.login("10001");
        // Forty comments by another user on story 107, each created one millisecond after the one
        // before. Story 107 is also used by the voice-failure test, which expects a single row,
        // hence the removal in finally.
        for (int i = 0; i < 40; i++) {
            // fastjson's ordered constructor keeps the keys in insertion order.
            JSONObject c = new JSONObject(true);
            c.put("storycommentid", 8000 + i);
            c.put("storyid", 107);
            c.put("storytype", "1");
            c.put("userid", "10002");
            c.put("type", 1);
            c.put("comment", "第" + i + "条");
            c.put("createtime", 1500000000000L + i);
            c.put("likes", new JSONArray());
            c.put("replies", new JSONArray());
            c.put("medias", new JSONArray());
            comments.comments.add(c);
        }
        try {
            StoryOrSpecialCommentListActivity screen = open(107, "画蛇添足", "00");
            // The count shows the server's total of 40 rather than the number of rows loaded so
            // far.
            assertEquals("40", text(screen, R.id.tv_commentcount));
            send(screen, "画得真像");
            // Story 107 has no pinned comment here, so the new one goes to row 0 and the total
            // becomes 41.
            waitFor(() -> rowTexts(screen).get(0).contains("画得真像"));
            assertEquals("41", text(screen, R.id.tv_commentcount));
        } finally {
            // Removes the seeded comments and the one sent here, leaving story 107 empty again.
            comments.comments.removeIf(c -> c.getIntValue("storyid") == 107);
        }
    }

    /** A press on the talk button held for three seconds of voice, then let go. */
    private static void speakThreeSeconds(StoryOrSpecialCommentListActivity screen, View talk) throws Exception {
        press(talk, MotionEvent.ACTION_DOWN);
        // 3200 ms on the paused main looper, so the recording counts 3 whole seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
        // the microphone writes nothing here: the voice's bytes are put in its file
        try (FileOutputStream out = new FileOutputStream(CommentScreens.recordingFile(screen))) {
            out.write(new byte[2048]);
        }
        press(talk, MotionEvent.ACTION_UP);
    }

    private static void press(View view, int action) {
        // Down time and event time are the same; the point (10, 10) lies inside the talk button
        // and no meta keys are set. recycle returns the event to its pool after dispatch.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void replyToACommentThenDeleteTheOwnReply() {
        MineScreens.login("10001");
        StoryOrSpecialCommentListActivity screen = open(105, "司马光砸缸", "00");
        assertTrue(rowTexts(screen).isEmpty());
        send(screen, "砸得好");
        waitFor(() -> rowTexts(screen).size() == 1);

        // Tapping a comment row turns the input into a reply to that comment, shown by its hint.
        CommentScreens.row(screen, 0).performClick();
        assertEquals("回复留言:", ((TextView) screen.findViewById(R.id.et_sendmessage)).getHint().toString());
        send(screen, "谢谢");
        waitForToast("回复留言成功");
        // the reply shows once the list is pulled again
        ((TwinklingRefreshLayout) screen.findViewById(R.id.refresh_layout)).startRefresh();
        waitFor(() -> rowTexts(screen).get(0).contains("小鱼妈妈: 谢谢"));

        // a tap on the own reply asks to delete it
        RecyclerView replies = CommentScreens.row(screen, 0).findViewById(R.id.inner_replay_commentRv);
        // The first child of the row's inner reply list is the reply just sent, the only one.
        replies.getChildAt(0).performClick();
        CommentScreens.clickText(screen, "删除");
        waitFor(() -> !rowTexts(screen).get(0).contains("谢谢"));
        // The comment sent in this test is the last one stored, and its replies are now empty.
        assertTrue(comments.comments.get(comments.comments.size() - 1).getJSONArray("replies").isEmpty());
    }

    @Test
    public void emptyTextIsRefusedAndAPaidStoryTakesNoCommentUntilBought() {
        MineScreens.login("10002");
        StoryOrSpecialCommentListActivity screen = open(103, "龟兔赛跑", "01");
        // what is sent (the list may still be fetching its next page meanwhile)
        long sent = server.requests().stream().filter(r -> r.startsWith("POST ")).count();
        send(screen, "");
        assertEquals("请输入消息内容", ShadowToast.getTextOfLatestToast());
        // No new POST was made, so an empty text never reaches the server.
        assertEquals(sent, server.requests().stream().filter(r -> r.startsWith("POST ")).count());

        // the reply gate: not bought, no audition
        CommentScreens.row(screen, 0).performClick();
        assertEquals("购买后才可以发表留言哦~", ShadowToast.getTextOfLatestToast());
        // the server's gate: the comment stays as a failed one
        send(screen, "想听");
        // The comment the server refused is still listed, at row 0 above the story's existing
        // comment and marked as failed, yet the backend store does not contain it.
        waitFor(() -> rowTexts(screen).size() == 2);
        assertTrue(rowTexts(screen).get(0).contains("发送失败"));
        assertFalse(comments.comments.stream().anyMatch(c -> "想听".equals(c.getString("comment"))));
    }
}
