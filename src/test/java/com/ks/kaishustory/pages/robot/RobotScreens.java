package com.ks.kaishustory.pages.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baidu.duer.smartmate.Config;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.ks.kaishustory.bean.robot.RobotDeviceUtil;
import com.ks.kaishustory.bean.robot.RobotGlobaData;
import com.ks.kaishustory.pages.MineScreens;
import com.ks.kaishustory.utils.BusProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.robot.RobotDeviceStandIn;

/**
 * What the robot tests share: a robot on this machine that discovery finds, the robot home
 * connected to it, following screens, and the texts a list shows.
 */
final class RobotScreens {

    private RobotScreens() {
    }

    /** A robot answering on loopback, where the app's discovery looks. */
    static RobotDeviceStandIn robot(String deviceId) throws Exception {
        RobotDeviceStandIn robot = new RobotDeviceStandIn(deviceId, "client-" + deviceId);
        Config.setDiscoveryAddress(robot.getHost(), robot.getDiscoveryPort());
        return robot;
    }

    /** The robot home for the device already chosen, connected (and bound) to it. */
    static ActivityController<RobotHomeActivity> connectedHome() {
        Intent intent = new Intent(MineScreens.host(), RobotHomeActivity.class);
        intent.putExtra("robot_device_id", "");
        ActivityController<RobotHomeActivity> home = Robolectric.buildActivity(RobotHomeActivity.class, intent).setup();
        // setup() returns before the connection is made, so this waits for the connected flag.
        MineScreens.waitFor(RobotDeviceUtil::isRobotConnected);
        return home;
    }

    /** Leaves the robot: the page and the device go (the next test starts with none). */
    static void leave(ActivityController<? extends Activity> home) {
        if (home != null) {
            home.pause().stop().destroy();
        }
        DuerDevice device = RobotGlobaData.getInstance().getCurreDuerDevice();
        if (device != null) {
            device.disconnect();
        }
        // These globals outlive every activity, so they are reset even when there was no device or
        // page.
        RobotGlobaData.getInstance().setCurreDuerDevice(null);
        RobotDeviceUtil.setRobotConnected(false);
        RobotDeviceUtil.setPlayingNow(false);
    }

    /**
     * Builds and sets up the screen that from started next. Fails if nothing was started or if a
     * different screen was.
     */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The texts (android.R.id.text1 or R.id.tv_name) the rows of the list show, in order. */
    static List<String> rows(RecyclerView list) {
        // Without an animator, rows are laid out in place at once rather than mid-animation.
        list.setItemAnimator(null);
        // An exact 1080 by 20000 pixel layout binds every row that fits in that height, so longer
        // lists are cut at what fits.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView tv = row.findViewById(android.R.id.text1);
            if (tv == null) {
                tv = row.findViewById(com.ks.kaishustory.R.id.tv_name);
            }
            // Rows still attached but already removed have NO_POSITION and are left out.
            if (tv != null && list.getChildAdapterPosition(row) != RecyclerView.NO_POSITION) {
                texts.add(tv.getText().toString());
            }
        }
        return texts;
    }

    /**
     * Does nothing for a page that is not registered, so it can be called whether or not the page
     * registered itself.
     */
    static void unregister(Object page) {
        if (BusProvider.getInstance().isRegistered(page)) {
            BusProvider.getInstance().unregister(page);
        }
    }
}
