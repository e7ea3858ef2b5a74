package com.baidu.duer.smartmate.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.baidu.duer.smartmate.Config;
import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.AudioplayerStatusPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.PlaybackInfoPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.ButtonClicked;
import com.baidu.duer.smartmate.proxy.IConnectionListener;
import com.baidu.duer.smartmate.proxy.bean.RenderPlayerMessage;
import com.baidu.duer.smartmate.proxy.controller.ControllerManager;
import com.baidu.duer.smartmate.proxy.controller.DCSRenderPlayerObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.robot.RobotDeviceStandIn;

/** A device found on the LAN is connected to and driven over the local channel. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class DuerDeviceLanTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Set in an SDK callback and read on the test thread.
     */
    private volatile String lastToken;

    @After
    public void tearDown() {
        DuerSDK.uninitialize(app);
    }

    @Test
    public void discoveredDevice_connectsLocally_andPlayPauseReachesItsPlayer() throws Exception {
        try (RobotDeviceStandIn robot = new RobotDeviceStandIn("robot-1", "client-1")) {
            Config.setDiscoveryAddress(robot.getHost(), robot.getDiscoveryPort());
            DuerSDK.initialize(app);
            DuerDevice device = DuerSDK.obtainDevice("robot-1", "client-1");
            ControllerManager controller = device.getControllerManager();
            controller.registerAudioPlayerObserver(new Recorder());

            // no ip yet, and no login for the cloud: discovery finds it, the LAN channel connects
            device.connect(app, new Listener());
            await(() -> events.contains("connected"));
            assertEquals(robot.getHost(), device.getIp());

            controller.getAudioPlayerStatus();
            await(() -> events.contains("status PLAYING"));
            // Play/pause is sent with the token from the last status report, which is PLAYING at
            // this point.
            controller.btnClickedCommand(ButtonClicked.PLAY_PAUSE, lastToken);
            await(() -> events.contains("status PAUSED"));
            // "PlaybackPaused" comes from the playback-info callback, which records the event name
            // it is given.
            assertTrue(events.contains("PlaybackPaused"));

            device.disconnect();
            await(() -> events.contains("disconnected"));
            // "connected" was reported once over the whole session, so the disconnect did not lead
            // to a second connection report.
            assertEquals(1, events.stream().filter("connected"::equals).count());
        }
    }

    /**
     * Up to 200 rounds of 25 ms, idling the main looper each time so that callbacks posted to it
     * run.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    private class Listener implements IConnectionListener {
        @Override public void onConnected() { events.add("connected"); }
        @Override public void onConnectionFailed() { events.add("failed"); }
        @Override public void onDisconnected() { events.add("disconnected"); }
        @Override public void onLocalConnected() { events.add("local"); }
    }

    /**
     * Records each status report as "status <activity>" and keeps its token; each playback-info
     * event is kept by name.
     */
    private class Recorder implements DCSRenderPlayerObserver {
        @Override
        public void onDataChanaged(String name, AudioplayerStatusPayload payload) {
            lastToken = payload.getToken();
            events.add("status " + payload.getPlayerActivity());
        }

        @Override
        public void onPlaybackInfoDataChanged(String name, PlaybackInfoPayload payload) {
            events.add(name);
        }

        @Override
        public void onRenderPlayInfoDataChanged(String name, RenderPlayerMessage message) {
        }
    }
}
