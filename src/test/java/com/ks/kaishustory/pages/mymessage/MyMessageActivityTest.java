/*
 * Robolectric tests of the message screen that MyMessageActivity.startMsgActivity opens from a
 * logged-in host screen. Each test logs a user in through MineScreens, starts the screen, follows
 * the started intent to the live activity, and waits for the RecyclerView rows or the empty text
 * to appear. It then checks the tab dots, the row titles and the intent a row click starts. The
 * tests pass different integer pairs to startMsgActivity; with 1, 1 the right tab's dot stays
 * visible until that tab is clicked.
 */
package com.ks.kaishustory.pages.mymessage;

import static com.ks.kaishustory.pages.MineScreens.follow;
import static com.ks.kaishustory.pages.MineScreens.host;
import static com.ks.kaishustory.pages.MineScreens.text;
import static com.ks.kaishustory.pages.MineScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.CommentMsgItem;
import com.ks.kaishustory.pages.MineScreens;
import com.ks.kaishustory.pages.simple.CommentListMutiTypeActivity;
import com.ks.kaishustory.pages.simple.StoryOrSpecialCommentListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyMessageActivityTest {

    /**
     * Forces a measure and layout at a fixed 1080 by 4000 pixel size so that getChildCount and
     * getChildAt see row views. The tall height leaves room for the two rows the tests expect. It
     * is called again on every poll because the rows arrive only after the data load completes.
     */
    private static RecyclerView list(Activity screen) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    @Test
    public void unreadTabsCarryADotAndAReplyOpensItsComment() {
        // User 10001's data yields two dynamic messages and two notices, as the counts waited for
        // below show.
        MineScreens.login("10001");
        Activity mine = host();
        MyMessageActivity.startMsgActivity(mine, 1, 1);
        MyMessageActivity messages = follow(mine, MyMessageActivity.class);

        // the dynamic tab opens first and is read by opening it; the notice tab keeps its dot
        assertEquals(View.GONE, messages.findViewById(R.id.red_left).getVisibility());
        assertEquals(View.VISIBLE, messages.findViewById(R.id.red_right).getVisibility());
        waitFor(() -> list(messages).getChildCount() == 2);
        View reply = list(messages).getChildAt(0);
        assertEquals("豆豆爸爸 回复了你", ((android.widget.TextView) reply.findViewById(R.id.tv_title)).getText().toString());
        // Clicking the first reply starts the comment list and passes the whole CommentMsgItem as
        // the serializable extra reply_comment; its storycommentid must be 5002.
        reply.performClick();
        Intent opened = shadowOf(messages).getNextStartedActivity();
        assertEquals(StoryOrSpecialCommentListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(5002, ((CommentMsgItem) opened.getSerializableExtra("reply_comment")).storycommentid);

        // notices, newest first
        messages.findViewById(R.id.tab_right).performClick();
        // Clicking the right tab hides its dot and loads that tab's own list, so the rows are
        // waited for again.
        assertEquals(View.GONE, messages.findViewById(R.id.red_right).getVisibility());
        waitFor(() -> list(messages).getChildCount() == 2);
        assertEquals("新专辑上线", ((android.widget.TextView) list(messages).getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
    }

    /**
     * Opened with arguments 1, 0, the second dynamic row is a course comment. Clicking it starts
     * CommentListMutiTypeActivity with the comment id as the string extra KEY_COMMENT_ID ("5007"),
     * not as a serialized item the way story replies are passed.
     */
    @Test
    public void aMessageAboutACourseCommentOpensThatCommentByItsId() {
        MineScreens.login("10001");
        Activity mine = host();
        MyMessageActivity.startMsgActivity(mine, 1, 0);
        MyMessageActivity messages = follow(mine, MyMessageActivity.class);
        waitFor(() -> list(messages).getChildCount() == 2);
        list(messages).getChildAt(1).performClick();
        Intent opened = shadowOf(messages).getNextStartedActivity();
        assertEquals(CommentListMutiTypeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("5007", opened.getStringExtra(CommentListMutiTypeActivity.KEY_COMMENT_ID));
    }

    @Test
    public void aUserWithoutRepliesSeesTheEmptyText() {
        MineScreens.login(MineScreens.newUser("19601", "", "新用户", "1"));
        Activity mine = host();
        MyMessageActivity.startMsgActivity(mine, 0, 0);
        MyMessageActivity messages = follow(mine, MyMessageActivity.class);
        // The load is asynchronous, so this polls the empty view's visibility before reading its
        // text.
        waitFor(() -> messages.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertEquals("还没有动态", text(messages, R.id.tv_empty));
    }
}
