/*
 * Robolectric tests of a user's private album: its story list and header, adding a story taken
 * from the listened list, the empty and other-user cases, and reordering and deleting through
 * AblumEditSortActivity. setUp removes the myablums entry of user 10001 on the server, so each
 * test starts from the albums of the content file even after another test has changed them;
 * tearDown logs out. open builds an AblumBean holding only an id and follows the screen it starts
 * from the given host.
 */
package com.ks.kaishustory.pages.myablum;

import static com.ks.kaishustory.pages.BrowseScreens.follow;
import static com.ks.kaishustory.pages.BrowseScreens.host;
import static com.ks.kaishustory.pages.BrowseScreens.login;
import static com.ks.kaishustory.pages.BrowseScreens.logout;
import static com.ks.kaishustory.pages.BrowseScreens.names;
import static com.ks.kaishustory.pages.BrowseScreens.rows;
import static com.ks.kaishustory.pages.BrowseScreens.tapRow;
import static com.ks.kaishustory.pages.BrowseScreens.texts;
import static com.ks.kaishustory.pages.BrowseScreens.waitFor;
import static com.ks.kaishustory.pages.BrowseScreens.waitNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ks.kaishustory.R;
import com.ks.kaishustory.TestKaishuApplication;
import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.db.KSStoryDatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PrivateAblumListActivityTest {

    private static PrivateAblumListActivity open(Activity home, int ablumid) {
        AblumBean ablum = new AblumBean();
        ablum.setAblumid(ablumid);
        PrivateAblumListActivity.startActivity(home, ablum);
        return follow(home, PrivateAblumListActivity.class);
    }

    @Before
    public void setUp() {
        // each test starts from the albums of the content file
        TestKaishuApplication.server().state.user("10001").remove("myablums");
    }

    @After
    public void tearDown() {
        // Logging out stops the next test from starting as this test's user.
        logout();
    }

    @Test
    public void myAlbumShowsItsStoriesAndTakesAListenedStory() {
        login("10001");
        StoryBean listened = new StoryBean();
        listened.setStoryid(1102);
        listened.setStoryname("西游记·拜师学艺");
        // The add screen offers stories saved as listened, so 1102 has to be saved before that
        // screen opens.
        KSStoryDatabaseHelper.getInstance().saveListnedStory(listened);

        Activity home = host();
        PrivateAblumListActivity page = open(home, 7001);
        RecyclerView list = page.getRecyclerView();
        // Album 7001 holds these three stories in this order. The header shows its name and a
        // count of 3.
        assertEquals(Arrays.asList("西游记·石猴出世", "晚安·月亮船", "科学·会跳舞的盐"), waitNames(list, 3));
        assertEquals("宝宝最爱", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("3个故事", ((TextView) page.findViewById(R.id.tv_sum_story_count)).getText().toString());

        page.findViewById(R.id.r_add_story).performClick();
        BabyStoryListActivity add = follow(page, BabyStoryListActivity.class);
        RecyclerView listenedList = add.findViewById(R.id.recyclerView);
        assertTrue(names(listenedList).contains("西游记·拜师学艺"));
        // Tapping a listened row adds it to the album and closes the add screen. Waiting for
        // isFinishing before reopening ensures the addition has been made.
        tapRow(listenedList, "西游记·拜师学艺");
        waitFor(add::isFinishing);

        // A fresh screen reloads the album, and the added story comes last, at index 3 of 4.
        PrivateAblumListActivity again = open(home, 7001);
        assertEquals("西游记·拜师学艺", waitNames(again.getRecyclerView(), 4).get(3));
    }

    @Test
    public void emptyAlbumSaysSoAndAnotherUsersAlbumIsNotShown() {
        login("10001");
        // Album 7002 of user 10001 has no stories, which is shown as a text row.
        PrivateAblumListActivity empty = open(host(), 7002);
        waitFor(() -> texts(empty.getRecyclerView()).contains("专辑还没有故事"));

        login("10002");
        // User 10002 asking for album 7001 of user 10001 gets the retry text and no story rows,
        // the same as a failed load.
        PrivateAblumListActivity other = open(host(), 7001);
        waitFor(() -> texts(other.getRecyclerView()).contains("网络不给力，点击重试"));
        assertTrue(names(other.getRecyclerView()).isEmpty());
    }

    @Test
    public void editingMovesAndDeletesStoriesOfTheAlbum() {
        login("10001");
        AblumBean ablum = new AblumBean();
        ablum.setAblumid(7001);
        StoryBean a = new StoryBean();
        a.setStoryid(1101);
        a.setStoryname("西游记·石猴出世");
        StoryBean b = new StoryBean();
        b.setStoryid(1131);
        b.setStoryname("晚安·月亮船");
        StoryBean c = new StoryBean();
        c.setStoryid(1141);
        c.setStoryname("科学·会跳舞的盐");
        ablum.setStorys(Arrays.asList(a, b, c));
        Activity home = host();
        // The edit screen works on the stories passed in the AblumBean, in the order a, b, c.
        AblumEditSortActivity.startActivity(home, "edit", ablum);
        AblumEditSortActivity edit = follow(home, AblumEditSortActivity.class);
        RecyclerView list = edit.findViewById(R.id.recyclerView);

        rows(list).get(2).findViewById(R.id.tv_1).performClick();
        rows(list).get(0).findViewById(R.id.btn_delete).performClick();
        // After the move and the delete the list reads c, then b; story a is the one removed.
        assertEquals(Arrays.asList("科学·会跳舞的盐", "晚安·月亮船"), names(list));
        // Completing sends the new order to the server, which the reopened album then shows.
        edit.findViewById(R.id.tv_complete).performClick();
        waitFor(edit::isFinishing);

        PrivateAblumListActivity page = open(home, 7001);
        waitFor(() -> names(page.getRecyclerView()).equals(Arrays.asList("科学·会跳舞的盐", "晚安·月亮船")));
    }
}
