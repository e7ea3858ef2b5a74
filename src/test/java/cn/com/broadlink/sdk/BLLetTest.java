/*
 * Robolectric tests of BLLet: setUp calls init with "appid", "en" and null before each test, and
 * tearDown releases it afterwards. The first test checks the log and the login accessors; the
 * second drives the device controller through a scan listener.
 */
package cn.com.broadlink.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.com.broadlink.base.BLLoginResult;
import cn.com.broadlink.sdk.data.controller.BLDNADevice;
import cn.com.broadlink.sdk.interfaces.controller.BLDeviceScanListener;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BLLetTest {

    @Before
    public void setUp() {
        BLLet.init(RuntimeEnvironment.getApplication(), "appid", "en", null);
    }

    @After
    public void tearDown() {
        BLLet.release();
    }

    @Test
    public void init_nativeInitRefusedByLicence_loginRestored() {
        // The init outcome is checked through the log: a line starting "Controller init result"
        // that contains "licence refused".
        assertTrue(ShadowLog.getLogsForTag("BROADLINK_LET_SDK_LOG").stream()
                .anyMatch(log -> log.msg.startsWith("Controller init result") && log.msg.contains("licence refused")));

        BLLoginResult login = new BLLoginResult();
        login.setLoginSession("session-1");
        login.setUserId("user-1");
        // A login result with session and user is passed to the controller's listener, and after a
        // second init getLoginId and getUserId must still return them.
        BLLet.Controller.getListener().a(login);
        BLLet.init(RuntimeEnvironment.getApplication(), "appid", "en", null);

        assertEquals("session-1", BLLet.getLoginId());
        assertEquals("user-1", BLLet.getUserId());
    }

    @Test
    public void addedDevice_reachesScanListener_andItsControlGetsNoAnswer() throws Exception {
        BlockingQueue<BLDNADevice> found = new LinkedBlockingQueue<>();
        BLLet.Controller.setDeviceScanListener(new BLDeviceScanListener() {
            @Override
            public void a(BLDNADevice device, boolean isNew) {
                found.add(device);
            }
        });
        // 200 is handed to the controller as its scan interval; the device added below must then
        // reach the listener within the 5 second poll.
        BLLet.Controller.setScanInterval(200);
        BLDNADevice device = new BLDNADevice();
        device.setDid("00000000000000000000b4430d1a2b3c");
        device.setPid("000000000000000000000000c3270000");

        BLLet.Controller.addDeviceToMonitor(device);

        // The listener must receive the very instance that was added.
        assertSame(device, found.poll(5, TimeUnit.SECONDS));
        // The firmware query for the added device gives NO_ANSWER, and pairing an id that was
        // never added gives NOT_FOUND.
        assertEquals(BLDeviceController.NO_ANSWER, BLLet.Controller.getFirmwareVersion(device.getDid(), null).getStatus());
        assertEquals(BLDeviceController.NOT_FOUND, BLLet.Controller.pairDeviceById("unknown").getStatus());
    }
}
