/*
 * Tests the robot player that opens when something plays on a connected robot. play creates a
 * distinct user and robot per test, binds and connects them, runs the user's request, and waits
 * until the robot receives a LinkClicked message. It then follows the started RobotPlayerActivity
 * and returns its name view. The tests then drive play/pause, next, previous and the player's
 * list, and wait for the name, subtitle, length and position texts to follow the robot. tearDown
 * destroys the player, leaves the home and closes the robot, in that order.
 */
package com.ks.kaishustory.pages.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.baidu.duer.smartmate.out.DuerSDK;
import com.ks.kaishustory.R;
import com.ks.kaishustory.TestKaishuApplication;
import com.ks.kaishustory.bean.robot.DibblingEventData;
import com.ks.kaishustory.bean.robot.RobotDeviceUtil;
import com.ks.kaishustory.bean.robot.RobotGlobaData;
import com.ks.kaishustory.event.robot.DibblingEvent;
import com.ks.kaishustory.pages.BrowseScreens;
import com.ks.kaishustory.pages.CommentScreens;
import com.ks.kaishustory.pages.MineScreens;
import com.ks.kaishustory.utils.BusProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.robot.RobotDeviceStandIn;

/** What plays on the robot, shown and driven by the robot's player. */
@RunWith(RobolectricTestRunner.class)
public class RobotPlayerActivityTest {

    private ActivityController<RobotHomeActivity> home;
    private ActivityController<RobotPlayerActivity> player;
    /**
     * Set by play, which every test calls, so tearDown can close it.
     */
    private RobotDeviceStandIn robot;

    @After
    public void tearDown() throws Exception {
        // The player stays null if a test fails before it opens.
        if (player != null) {
            player.pause().stop().destroy();
        }
        RobotScreens.leave(home);
        robot.close();
    }

    /** A user with robot-9<n> bound and connected asks the robot home for this; the player opens. */
    private TextView play(String n, DibblingEventData data) throws Exception {
        // The request here is a DibblingEvent posted on the bus, as the robot home's list screens
        // post it.
        return play(n, () -> BusProvider.getInstance().post(new DibblingEvent(data)));
    }

    /** As above; ask is what the user does to have it played. */
    private TextView play(String n, Runnable ask) throws Exception {
        // n keeps users and robots distinct across tests; for example, n = "11" gives
        // newUser("19911", "13600000911", ...) and robot-911.
        String uid = MineScreens.newUser("199" + n, "136000009" + n, "听故事", "0");
        // The robot is bound on the server before login, so the user starts with it.
        TestKaishuApplication.server().state.collection(uid, "robots").add("robot-9" + n);
        MineScreens.login(uid);
        robot = RobotScreens.robot("robot-9" + n);
        RobotGlobaData.getInstance().setCurreDuerDevice(DuerSDK.obtainDevice("robot-9" + n, null));
        home = RobotScreens.connectedHome();
        ask.run();
        // The player is followed only after the robot has received a message containing
        // LinkClicked, which the request leads the app to send.
        MineScreens.waitFor(() -> robot.getReceived().stream().anyMatch(m -> m.contains("LinkClicked")));
        // The home starts the player; follow builds it from that started intent.
        player = RobotScreens.follow(home.get(), RobotPlayerActivity.class);
        return player.get().findViewById(R.id.mNameTv);
    }

    /** The story at the index of the channel's list. */
    private static DibblingEventData channel(int id, int index) {
        // isAlbum keeps its default false, so these fields name a story by channel id and list
        // index.
        DibblingEventData data = new DibblingEventData();
        data.id = id;
        data.index = index;
        data.tabIndex = "";
        return data;
    }

    /** Waits for the player's list to show the story, and picks it. */
    private void pick(String story) {
        // Opens the player's list, waits until the story text appears anywhere in the window, and
        // then clicks that text.
        player.get().findViewById(R.id.mListIv).performClick();
        MineScreens.waitFor(() -> BrowseScreens.texts(player.get().getWindow().getDecorView()).contains(story));
        CommentScreens.clickText(player.get(), story);
    }

    @Test
    public void channelStoryPlayedOnTheRobot_isShownByThePlayer() throws Exception {
        // the second story of the nursery-rhyme channel, as its list asks for it
        TextView name = play("11", channel(6, 1));
        MineScreens.waitFor(() -> "三只小猪".equals(name.getText().toString()));
        assertEquals("频道：儿歌音乐", ((TextView) player.get().findViewById(R.id.mSubtV)).getText().toString());
        assertTrue(RobotDeviceUtil.isRobotPlaying());

        // play/pause goes to the robot, which pauses
        player.get().findViewById(R.id.mPlayCtrlBtn).performClick();
        // The command reaches the robot first; the playing flag turns false only after the robot
        // reports the pause.
        MineScreens.waitFor(() -> robot.getReceived().stream().anyMatch(m -> m.contains("PLAY_PAUSE")));
        MineScreens.waitFor(() -> !RobotDeviceUtil.isRobotPlaying());

        // with something on the robot, a robot page's title icon opens the player
        home.get().findViewById(R.id.iv_title_left_btn).performClick();
        // The title icon starts the player through the application context, so the started intent
        // is read from the application's shadow.
        assertEquals(RobotPlayerActivity.class.getName(), org.robolectric.Shadows.shadowOf((android.app.Application) TestKaishuApplication.getContext())
                .getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storyPickedFromTheChannelList_playsOnTheRobot() throws Exception {
        TextView name = play("12", channel(6, 1));
        MineScreens.waitFor(() -> "三只小猪".equals(name.getText().toString()));
        pick("小兔子乖乖");
        MineScreens.waitFor(() -> "小兔子乖乖".equals(name.getText().toString()));
    }

    @Test
    public void storyPickedFromTheSearchRows_playsWithinItsAlbum() throws Exception {
        // Here the request is a search screen of its own: search 西游, tap the row 西游记·拜师学艺, then
        // destroy that screen. The player still opens from the robot home.
        TextView name = play("14", () -> {
            ActivityController<DibblingHomeActivity> search = Robolectric.buildActivity(DibblingHomeActivity.class).setup();
            MineScreens.type(search.get(), R.id.dibbling_search_et, "西游");
            search.get().findViewById(R.id.dibbling_search_btn).performClick();
            MineScreens.waitFor(() -> RobotScreens.rows(search.get().findViewById(R.id.recyclerView)).contains("西游记·拜师学艺"));
            BrowseScreens.tapRow(search.get().findViewById(R.id.recyclerView), "西游记·拜师学艺");
            search.pause().stop().destroy();
        });
        MineScreens.waitFor(() -> "西游记·拜师学艺".equals(name.getText().toString()));
        assertEquals("专辑：西游记", MineScreens.text(player.get(), R.id.mSubtV));
        // A story picked from search rows plays within its album, so the subtitle names the album
        // and the length is that story's 05:00.
        assertEquals("05:00", MineScreens.text(player.get(), R.id.mLengthTv));
    }

    @Test
    public void albumOnTheRobot_showsLengthAndPosition_movesByNextPreviousAndItsList() throws Exception {
        // isAlbum with albumid 201 plays the album from its first story, 小兔子乖乖, whose length is
        // 05:12.
        DibblingEventData data = new DibblingEventData();
        data.isAlbum = true;
        data.albumid = 201;
        TextView name = play("13", data);
        MineScreens.waitFor(() -> "小兔子乖乖".equals(name.getText().toString()));
        assertEquals("05:12", MineScreens.text(player.get(), R.id.mLengthTv));
        // The current time leaving 00:00 shows that position reports are arriving from the robot.
        MineScreens.waitFor(() -> !"00:00".equals(MineScreens.text(player.get(), R.id.mCurrentTimeTV)));

        // Next moves to 三只小猪 (07:01), previous returns to 小兔子乖乖, and the list then picks 三只小猪
        // again.
        player.get().findViewById(R.id.mNextBtn).performClick();
        MineScreens.waitFor(() -> "三只小猪".equals(name.getText().toString()));
        assertEquals("07:01", MineScreens.text(player.get(), R.id.mLengthTv));
        player.get().findViewById(R.id.mPreBtn).performClick();
        MineScreens.waitFor(() -> "小兔子乖乖".equals(name.getText().toString()));
        pick("三只小猪");
        MineScreens.waitFor(() -> "三只小猪".equals(name.getText().toString()));
    }
}
