package com.ks.kaishustory;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;

@RunWith(RobolectricTestRunner.class)
public class StartDriverLauncherTest {

    @Test
    public void theDriverStartsTheLauncherAndFollowsTheScreensItOpens() throws Exception {
        if (KaishuApplication.isLogined()) {
            KaishuApplication.logOff();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new StartDriver.Driver(new PrintStream(bytes, true, "UTF-8")).run(new StringReader(
                "click fl_look_around\n"
                        + "back\n"
                        + "tab 3\n"
                        + "click iv_tips\n"
                        + "back\n"
                        + "quit\n"));
        String out = bytes.toString("UTF-8");

        // the first run's guide on top of the home screen (back closes what the story tab shows a
        // new user), then the mine tab, the login screen it opens, and back on the home screen
        assertTrue(out.startsWith("app: TestKaishuApplication"));
        assertTrue(out.contains("== FirstInstallGuideActivity"));
        String mine = out.substring(out.indexOf("== MainTabActivity"), out.indexOf("== LoginByPhoneActivity"));
        assertTrue(mine.contains("#tv_name \"未登录\""));
        assertTrue(mine.contains("#fixed_bottom_navigation_title3 \"我的\""));
        assertTrue(out.substring(out.lastIndexOf("== ")).startsWith("== MainTabActivity"));
    }

    @Test
    @Config(shadows = StartDriver.RealTimeAudioTrack.class)
    public void aStoryBelowTheScreenIsReachedAndPlaysUntilTheScreenGoesOff() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new StartDriver.Driver(new PrintStream(bytes, true, "UTF-8")).run(new StringReader(
                "click fl_look_around\n"
                        + "back\n"
                        + "click 三只小猪\n"
                        + "wait 1500\n"
                        + "screenoff\n"
                        + "quit\n"));
        String out = bytes.toString("UTF-8");

        // the feed's row was swiped into view and tapped: the player shows the story, which the
        // music service plays from the stand-in's media, so the lock screen comes on screen-off
        assertTrue(out.contains("#mNameTv \"三只小猪\""));
        String last = out.substring(out.lastIndexOf("== "));
        assertTrue(last, last.startsWith("== LockScreenActivity"));
        assertTrue(last.contains("#tv_content_title \"三只小猪\""));
    }
}
