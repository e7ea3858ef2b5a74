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
import com.ks.kaishustory.pages.MineScreens;
import com.ks.kaishustory.utils.BusProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.robot.RobotDeviceStandIn;

/** A channel story played on the robot: the player shows it, and its title icon comes back to it. */
@RunWith(RobolectricTestRunner.class)
public class RobotPlayerActivityTest {

    private ActivityController<RobotHomeActivity> home;
    private ActivityController<RobotPlayerActivity> player;

    @After
    public void tearDown() {
        if (player != null) {
            player.pause().stop().destroy();
        }
        RobotScreens.leave(home);
    }

    @Test
    public void channelStoryPlayedOnTheRobot_isShownByThePlayer() throws Exception {
        String uid = MineScreens.newUser("19911", "13600000911", "听故事", "0");
        TestKaishuApplication.server().state.collection(uid, "robots").add("robot-911");
        MineScreens.login(uid);
        try (RobotDeviceStandIn robot = RobotScreens.robot("robot-911")) {
            RobotGlobaData.getInstance().setCurreDuerDevice(DuerSDK.obtainDevice("robot-911", null));
            home = RobotScreens.connectedHome();

            // the second story of the nursery-rhyme channel, as its list asks for it
            DibblingEventData data = new DibblingEventData();
            data.id = 6;
            data.index = 1;
            data.tabIndex = "";
            BusProvider.getInstance().post(new DibblingEvent(data));
            MineScreens.waitFor(() -> robot.getReceived().stream().anyMatch(m -> m.contains("LinkClicked")));
            player = RobotScreens.follow(home.get(), RobotPlayerActivity.class);

            TextView name = player.get().findViewById(R.id.mNameTv);
            MineScreens.waitFor(() -> "三只小猪".equals(name.getText().toString()));
            assertEquals("频道：儿歌音乐", ((TextView) player.get().findViewById(R.id.mSubtV)).getText().toString());
            assertTrue(RobotDeviceUtil.isRobotPlaying());

            // play/pause goes to the robot, which pauses
            player.get().findViewById(R.id.mPlayCtrlBtn).performClick();
            MineScreens.waitFor(() -> robot.getReceived().stream().anyMatch(m -> m.contains("PLAY_PAUSE")));
            MineScreens.waitFor(() -> !RobotDeviceUtil.isRobotPlaying());

            // with something on the robot, a robot page's title icon opens the player
            home.get().findViewById(R.id.iv_title_left_btn).performClick();
            assertEquals(RobotPlayerActivity.class.getName(), org.robolectric.Shadows.shadowOf((android.app.Application) TestKaishuApplication.getContext())
                    .getNextStartedActivity().getComponent().getClassName());
        }
    }
}
