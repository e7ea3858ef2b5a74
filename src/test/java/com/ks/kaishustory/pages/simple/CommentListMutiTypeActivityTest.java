/*
 * Tests the comment list in its simple and complex reply types, opened from a host screen with a
 * StoryBean that carries a story id, a fee type and a bought flag. open() waits for the first rows
 * and then for the list's own second-page request to finish, so a late answer can't overwrite a
 * count the test has just changed. send() types into the comment box and taps send, and rows are
 * read back through CommentScreens. The comments the publish test adds to story 1102 are removed
 * in a finally block, so the shared server's list is left as later tests expect.
 */
package com.ks.kaishustory.pages.simple;

import static com.ks.kaishustory.pages.CommentScreens.clickInRow;
import static com.ks.kaishustory.pages.CommentScreens.row;
import static com.ks.kaishustory.pages.CommentScreens.rowTexts;
import static com.ks.kaishustory.pages.MineScreens.follow;
import static com.ks.kaishustory.pages.MineScreens.host;
import static com.ks.kaishustory.pages.MineScreens.type;
import static com.ks.kaishustory.pages.MineScreens.waitFor;
import static com.ks.kaishustory.pages.MineScreens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.alibaba.fastjson.JSONObject;
import com.ks.kaishustory.R;
import com.ks.kaishustory.TestKaishuApplication;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.pages.CommentScreens;
import com.ks.kaishustory.pages.MineScreens;
import com.ks.kaishustory.pages.publish.PublishActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendServer;
import standin.backend.CommentsEndpoints;

/**
 * The tests run on a 400x1600dp screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CommentListMutiTypeActivityTest {

    private final BackendServer server = TestKaishuApplication.server();

    /**
     * The tests pass feetype "00" for a free story and "01" for a paid one. alreadybuy set to 1
     * marks the paid story as bought.
     */
    private CommentListMutiTypeActivity open(int replyType, int storyId, String feetype, int alreadybuy) {
        StoryBean story = new StoryBean();
        story.setStoryid(storyId);
        story.setFeetype(feetype);
        story.setAlreadybuy(alreadybuy);
        Activity course = host();
        CommentListMutiTypeActivity.startActivity(course, replyType, story);
        // The request count is taken before the screen is built, so the skip below counts only
        // requests this screen makes.
        int asked = server.requests().size();
        CommentListMutiTypeActivity screen = follow(course, CommentListMutiTypeActivity.class);
        waitFor(() -> !rowTexts(screen).isEmpty());
        // the list asks for its next page by itself once the first is shown: wait for that answer
        // (arriving later, it would set the count back to what it was before a new comment)
        waitFor(() -> server.requests().stream().skip(asked)
                .filter(r -> r.equals("GET /commentservice/comment/list")).count() == 2
                && !((BaseQuickAdapter) CommentScreens.list(screen).getAdapter()).isLoading());
        return screen;
    }

    private static void send(CommentListMutiTypeActivity screen, String text) {
        type(screen, R.id.commentEdit, text);
        screen.findViewById(R.id.tv_comment_send).performClick();
    }

    @Test
    public void commentReplyDeleteTheReplyAndLike() {
        MineScreens.login("10001");
        CommentListMutiTypeActivity screen = open(CommentListMutiTypeActivity.REPLY_TYPE_SIMPLE, 1101, "00", 0);
        // A single header row with count 0, printed as a one-element list.
        assertEquals("[全部留言(0)]", rowTexts(screen).toString());

        send(screen, "石猴好厉害");
        waitFor(() -> rowTexts(screen).size() == 2);
        // Row 0 is the header, and its count goes from 0 to 1 with the new comment at row 1.
        assertEquals("全部留言(1)", rowTexts(screen).get(0));
        assertTrue(rowTexts(screen).get(1).contains("小鱼妈妈 | 赞 0 | 石猴好厉害"));

        // Tapping a comment turns the box into a reply, which the hint shows.
        row(screen, 1).performClick();
        assertEquals("回复:", ((TextView) screen.findViewById(R.id.commentEdit)).getHint().toString());
        send(screen, "我也觉得");
        waitFor(() -> rowTexts(screen).get(1).contains("小鱼妈妈: 我也觉得"));

        // a tap on the own reply offers to delete it
        ((RecyclerView) row(screen, 1).findViewById(R.id.rvInner)).getChildAt(0).performClick();
        CommentScreens.clickText(screen, "删除");
        waitForToast("删除成功");
        assertFalse(rowTexts(screen).get(1).contains("我也觉得"));

        clickInRow(screen, 1, R.id.comment_like);
        waitFor(() -> rowTexts(screen).get(1).contains("已赞 1"));
    }

    @Test
    public void writeOpensThePublishPageForAFreeStory() {
        MineScreens.login("10001");
        CommentListMutiTypeActivity screen = open(CommentListMutiTypeActivity.REPLY_TYPE_COMPLEX, 1102, "00", 0);
        screen.findViewById(R.id.btn_add_message).performClick();
        // The publish screen's intent is read from the application's started activities.
        Intent publish = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PublishActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals("comment", publish.getStringExtra("method"));
    }

    @Test
    public void aPaidStoryTakesCommentsOnlyOnceBought() {
        MineScreens.login("10002");
        CommentListMutiTypeActivity screen = open(CommentListMutiTypeActivity.REPLY_TYPE_COMPLEX, 1121, "01", 0);
        screen.findViewById(R.id.btn_add_message).performClick();
        // An unbought paid story gets a toast and starts no screen.
        assertEquals("购买后才能评论", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // the server keeps the gate too: the comment is kept as a failed one
        CommentListMutiTypeActivity simple = open(CommentListMutiTypeActivity.REPLY_TYPE_SIMPLE, 1121, "01", 0);
        send(simple, "想买");
        waitForToast("购买后才可以发表留言哦~");
        waitFor(() -> rowTexts(simple).size() == 2);
        assertTrue(rowTexts(simple).get(1).contains("发送失败"));

        // bought: the test marks the order paid; the course page passes the story as bought
        JSONObject order = new JSONObject();
        // An order for user 10002 with product 9002 is stored and then marked paid on the server
        // before the story is opened as bought.
        order.put("userid", "10002");
        order.put("productids", new JSONArray(java.util.Collections.singletonList(9002)));
        server.state.orders.put("order-1121", order);
        server.markOrderPaid("order-1121");
        CommentListMutiTypeActivity bought = open(CommentListMutiTypeActivity.REPLY_TYPE_SIMPLE, 1121, "01", 1);
        send(bought, "买了");
        waitFor(() -> rowTexts(bought).size() == 2 && rowTexts(bought).get(1).contains("买了"));
        assertFalse(rowTexts(bought).get(1).contains("发送失败"));
    }

    @Test
    public void aTextIsPublishedWhileTheUnusedVoiceRecorderIsOpen() {
        MineScreens.login("10001");
        CommentListMutiTypeActivity screen = open(CommentListMutiTypeActivity.REPLY_TYPE_COMPLEX, 1102, "00", 0);
        screen.findViewById(R.id.btn_add_message).performClick();
        // Recording permission is granted before the publish screen is built from the started
        // intent, so the audio panel can open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The audio panel is opened but nothing is recorded. Only the text is submitted.
        publish.findViewById(R.id.relLayout_audio).performClick();
        ((TextView) publish.findViewById(R.id.etWorkContent)).setText("会飞的书");
        publish.findViewById(R.id.tvRightSubMenu).performClick();
        try {
            waitFor(() -> rowTexts(screen).stream().anyMatch(row -> row.contains("会飞的书")));
        } finally {
            // Runs whether or not the wait passed. It drops comments on story 1102 whose id is
            // above 9000.
            CommentsEndpoints.of(server).comments.removeIf(c -> c.getIntValue("storyid") == 1102 && c.getIntValue("storycommentid") > 9000);
        }
    }
}
