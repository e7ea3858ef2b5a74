/*
 * Tests the mine tab's robot row and the robot home it opens. tapRobotRow prepares the user's
 * device and a connected wifi network, opens the main tab activity, and finds HomeMineFragment
 * among its fragments. It then taps the robot row and returns the RobotHomeActivity intent the tap
 * starts. Tests seed and read the backend's per-user collections ("devices", "robots") to check
 * binding and unbinding. The robot home itself is built from that intent, or through
 * RobotScreens.connectedHome when a current device is set directly.
 */
package com.ks.kaishustory.pages.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;

import com.ks.kaishustory.R;
import com.ks.kaishustory.TestKaishuApplication;
import com.ks.kaishustory.bean.robot.RobotGlobaData;
import com.ks.kaishustory.homepage.activity.MainTabActivity;
import com.ks.kaishustory.homepage.fragment.HomeMineFragment;
import com.ks.kaishustory.pages.MineScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

import standin.backend.BackendServer;
import standin.robot.RobotDeviceStandIn;

/** The mine tab's robot row: find the robot, connect, bind; a bound robot is found again; unbind. */
@RunWith(RobolectricTestRunner.class)
public class RobotHomeActivityTest {

    /**
     * The backend held by the test application; the tests read and change its per-user collections
     * through server.state.
     */
    private final BackendServer server = TestKaishuApplication.server();
    private MainTabActivity main;
    private HomeMineFragment mineTab;
    private ActivityController<RobotHomeActivity> home;

    @After
    public void tearDown() {
        // playingWithoutABoundRobot never calls tapRobotRow, so mineTab is null here in that test;
        // likewise home may be unset if a test fails early.
        RobotScreens.unregister(mineTab);
        RobotScreens.leave(home);
    }

    /** The robot row of the mine tab tapped, on wifi; the screen it leads to once the answer is in. */
    private Intent tapRobotRow(String uid) {
        // logged in on this device
        server.state.collection(uid, "devices").add(com.ks.kaishustory.utils.TokenUtil.getDeviceid());
        MineScreens.login(uid);
        // The connectivity shadow reports an active, connected wifi network before the row is
        // tapped.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Activity launcher = MineScreens.host();
        // Opens MainTabActivity with 3 as its tab argument, then runs 600 ms of main looper time
        // so its fragments attach before they are searched.
        MainTabActivity.startActivity(launcher, 3);
        main = MineScreens.follow(launcher, MainTabActivity.class);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // Finds the mine fragment by type, not by position; if several matched, the last one would
        // be kept.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeMineFragment) {
                mineTab = (HomeMineFragment) f;
            }
        }
        // Clears activities started while opening, so the next started activity is the one the row
        // tap causes.
        shadowOf(main).clearNextStartedActivities();
        mineTab.getView().findViewById(R.id.view_make_robot).performClick();
        Intent[] next = new Intent[1];
        // Polls because the row starts RobotHomeActivity only after an asynchronous step, per the
        // method's javadoc once the answer is in.
        MineScreens.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(RobotHomeActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    @Test
    public void noRobotBound_theOneFoundOnTheNetworkIsConnectedAndBound() throws Exception {
        String uid = MineScreens.newUser("19901", "13600000901", "机器人妈妈", "0");
        MineScreens.login(uid);
        try (RobotDeviceStandIn robot = RobotScreens.robot("robot-901")) {
            Intent intent = tapRobotRow(uid);
            // With no robot bound, robot_device_id is empty and the robot found on the network,
            // robot-901, becomes the current device.
            assertEquals("", intent.getStringExtra("robot_device_id"));
            assertEquals("robot-901", RobotGlobaData.getInstance().getCurreDuerDevice().getDeviceId());

            // Once set up, the home binds the robot: the test waits for robot-901 in the user's
            // "robots" collection and for a live connection.
            home = org.robolectric.Robolectric.buildActivity(RobotHomeActivity.class, intent).setup();
            MineScreens.waitFor(() -> server.state.collection(uid, "robots").contains("robot-901"));
            MineScreens.waitFor(() -> com.ks.kaishustory.bean.robot.RobotDeviceUtil.isRobotConnected());
            // the nav icons came from the server: the first opens the radio of its channel
            MineScreens.waitFor(() -> home.get().findViewById(R.id.robot_home_nav_recommend_iv).getTag() != null);
            home.get().findViewById(R.id.robot_home_nav_recommend_iv).performClick();
            Intent radio = shadowOf(home.get()).getNextStartedActivity();
            assertEquals(RobotFreeListenActivity.class.getName(), radio.getComponent().getClassName());
            // The recommend icon's tag is set from server data; clicking it opens the radio for
            // channel 1.
            assertEquals(1, radio.getIntExtra("key_channel_id", 0));
        }
    }

    @Test
    public void boundRobot_isLookedForByItsId_andUnbindingFreesIt() throws Exception {
        String uid = MineScreens.newUser("19902", "13600000902", "机器人爸爸", "1");
        // Seeding the binding before login makes the row's intent carry robot-902 as its
        // robot_device_id.
        server.state.collection(uid, "robots").add("robot-902");
        MineScreens.login(uid);
        try (RobotDeviceStandIn robot = RobotScreens.robot("robot-902")) {
            Intent intent = tapRobotRow(uid);
            assertEquals("robot-902", intent.getStringExtra("robot_device_id"));
            home = org.robolectric.Robolectric.buildActivity(RobotHomeActivity.class, intent).setup();
            MineScreens.waitFor(() -> com.ks.kaishustory.bean.robot.RobotDeviceUtil.isRobotConnected());
            // once connected it asks the robot for its wifi, which it keeps
            MineScreens.waitFor(() -> "kaishu".equals(com.ks.kaishustory.utils.SPUtils.get("robot_wifi_connected_name", "")));

            // More opens the robot settings. There, unbind finishes the settings screen once done,
            // empties the user's "robots" collection and clears the current device.
            home.get().findViewById(R.id.robot_home_more_layout).performClick();
            RobotSettingsActivity settings = RobotScreens.follow(home.get(), RobotSettingsActivity.class).get();
            settings.findViewById(R.id.robot_unbind_btn).performClick();
            MineScreens.waitFor(settings::isFinishing);
            assertTrue(server.state.collection(uid, "robots").isEmpty());
            assertNull(RobotGlobaData.getInstance().getCurreDuerDevice());
        }
    }

    @Test
    public void playingWithoutABoundRobot_saysSo() throws Exception {
        String uid = MineScreens.newUser("19903", "13600000903", "新用户", "0");
        MineScreens.login(uid);
        try (RobotDeviceStandIn robot = RobotScreens.robot("robot-903")) {
            // Sets the current device directly instead of going through the mine row.
            RobotGlobaData.getInstance().setCurreDuerDevice(com.baidu.duer.smartmate.out.DuerSDK.obtainDevice("robot-903", null));
            home = RobotScreens.connectedHome();
            // the bind request went out; the server forgets it, as if it had failed
            MineScreens.waitFor(() -> server.state.collection(uid, "robots").contains("robot-903"));
            // Clearing the collection after the bind request leaves the server with no robot bound
            // to this user.
            server.state.collection(uid, "robots").clear();
            // A DibblingEvent for album 201, posted on the bus, is a play request; with nothing
            // bound, the toast 设备未绑定 is expected.
            com.ks.kaishustory.bean.robot.DibblingEventData data = new com.ks.kaishustory.bean.robot.DibblingEventData();
            data.isAlbum = true;
            data.albumid = 201;
            com.ks.kaishustory.utils.BusProvider.getInstance().post(new com.ks.kaishustory.event.robot.DibblingEvent(data));
            MineScreens.waitForToast("设备未绑定");
        }
    }
}
