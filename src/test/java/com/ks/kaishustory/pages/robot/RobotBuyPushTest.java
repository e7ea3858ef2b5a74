/*
 * Tests the robot buy message from both ends. The first test starts the push service the app asked
 * for and waits for a push account uid. It then connects a robot, sends a buy message through the
 * test push server, and steps the main looper until RobotPopBuyDialogActivity is started; OK must
 * close the dialog and clear the stored message. The second test seeds the stored message
 * directly, opens the dialog, and checks that buy opens the album page and clears the message too.
 */
package com.ks.kaishustory.pages.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.baidu.duer.smartmate.out.DuerSDK;
import com.ks.kaishustory.R;
import com.ks.kaishustory.TestKaishuApplication;
import com.ks.kaishustory.bean.robot.RobotGlobaData;
import com.ks.kaishustory.pages.BrowseScreens;
import com.ks.kaishustory.pages.MineScreens;
import com.ks.kaishustory.pages.list.SystemAblumListActivity;
import com.ks.kaishustory.utils.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.jiguang.core.account.AccountInfo;
import cn.jpush.android.service.PushService;
import standin.robot.RobotDeviceStandIn;

/** A robot buy message sent by the push server reaches the robot home as its buy dialog. */
@RunWith(RobolectricTestRunner.class)
public class RobotBuyPushTest {

    /**
     * Only the first test sets this field; in the second it stays null when tearDown passes it to
     * RobotScreens.leave.
     */
    private ActivityController<RobotHomeActivity> home;

    @After
    public void tearDown() {
        RobotScreens.leave(home);
    }

    @Test
    public void robotBuyMessage_fromThePushServer_showsTheBuyDialog_andCloseDropsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the push service that the app's start asked for (Robolectric creates no service by itself)
        Intent[] service = new Intent[1];
        // The lambda both polls for the started service and captures its intent in a one-element
        // array, because a lambda cannot assign a local variable.
        MineScreens.waitFor(() -> (service[0] = shadowOf(app).getNextStartedService()) != null);
        // Creating the service and delivering one start command (startId 1) makes the push service
        // run at all under Robolectric.
        Robolectric.buildService(PushService.class, service[0]).create().startCommand(0, 1);
        // A nonzero uid shows push registration has finished, so the message sent below has an
        // account to reach.
        MineScreens.waitFor(() -> AccountInfo.getUid(app) != 0);
        // Try-with-resources closes the robot device when the test ends, whether it passes or
        // fails.
        try (RobotDeviceStandIn robot = RobotScreens.robot("robot-904")) {
            // The current device must be set before connectedHome builds the robot home.
            RobotGlobaData.getInstance().setCurreDuerDevice(DuerSDK.obtainDevice("robot-904", null));
            home = RobotScreens.connectedHome();

            TestKaishuApplication.pushServer().send("{\"contentid\":\"1202\",\"img\":\"\",\"title\":\"唐诗三百首\"}");
            // the device fetches it with a heartbeat, which runs on the main looper's clock
            Intent dialog = null;
            // Each round advances the main looper by 500 ms and then sleeps 20 ms of real time for
            // background threads, allowing up to 100 rounds (50 s of looper time). Other started
            // activities are read and skipped; only the dialog's intent stops the loop.
            for (int i = 0; i < 100 && dialog == null; i++) {
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && RobotPopBuyDialogActivity.class.getName().equals(next.getComponent().getClassName())) {
                    dialog = next;
                }
            }
            assertEquals("1202", dialog.getStringExtra("contentid"));
            // The dialog activity is built from the captured intent, because a started intent does
            // not create an activity under Robolectric.
            RobotPopBuyDialogActivity buy = Robolectric.buildActivity(RobotPopBuyDialogActivity.class, dialog).setup().get();
            assertTrue(((TextView) buy.findViewById(R.id.robot_dialog_title_tv)).getText().toString().contains("唐诗三百首"));

            buy.findViewById(R.id.robot_dialog_ok_btn).performClick();
            assertTrue(buy.isFinishing());
            assertEquals("", SPUtils.get(SPUtils.ROBOT_JPUSH_BUY_MSG, ""));
        }
    }

    @Test
    public void robotBuyMessage_buyOpensTheContentsAlbum_andDropsIt() {
        // The message is stored first, so the test can check that buying removes it.
        SPUtils.put(SPUtils.ROBOT_JPUSH_BUY_MSG, "{\"contentid\":\"1202\",\"img\":\"\",\"title\":\"唐诗三百首\"}");
        Activity host = BrowseScreens.host();
        RobotPopBuyDialogActivity.startActivity(host, "", "唐诗三百首", "1202");
        RobotPopBuyDialogActivity buy = BrowseScreens.follow(host, RobotPopBuyDialogActivity.class);
        // only the buy message offers to buy; the disconnect dialog, on the same layout, does not
        assertTrue(buy.findViewById(R.id.robot_dialog_buy_btn).isShown());
        // RobotDisconnectDialogActivity uses the same layout, but its buy button is not shown.
        assertFalse(Robolectric.setupActivity(RobotDisconnectDialogActivity.class).findViewById(R.id.robot_dialog_buy_btn).isShown());
        buy.findViewById(R.id.robot_dialog_buy_btn).performClick();
        // the album's page, whose paid stories open its product to buy
        SystemAblumListActivity album = BrowseScreens.follow(buy, SystemAblumListActivity.class);
        assertEquals("唐诗三百首", ((TextView) album.findViewById(R.id.ks_title_text)).getText().toString());
        // Buying both opens the album page and finishes the dialog.
        assertTrue(buy.isFinishing());
        assertEquals("", SPUtils.get(SPUtils.ROBOT_JPUSH_BUY_MSG, ""));
    }
}
