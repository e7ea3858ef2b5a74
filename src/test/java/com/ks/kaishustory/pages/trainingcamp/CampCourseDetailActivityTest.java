/*
 * Robolectric tests of the camp lesson page, opened through its static starter with camp 301,
 * stage 3015 and product 9201. An enrolled user gets the lesson details, a video address obtained
 * through a play token, and a homework button that passes on the lesson id. A user who is not
 * enrolled gets a failure toast, and the server's request log shows the play token was never
 * requested. Casting lists the devices known to LelinkServiceManager in a dialog and replaces the
 * player's controls with a cast tip.
 */
package com.ks.kaishustory.pages.trainingcamp;

import static com.ks.kaishustory.pages.BrowseScreens.follow;
import static com.ks.kaishustory.pages.BrowseScreens.host;
import static com.ks.kaishustory.pages.BrowseScreens.login;
import static com.ks.kaishustory.pages.BrowseScreens.logout;
import static com.ks.kaishustory.pages.BrowseScreens.waitFor;
import static com.ks.kaishustory.pages.CampScreens.enrol;
import static com.ks.kaishustory.pages.CampScreens.text;
import static com.ks.kaishustory.pages.CampScreens.unenrolAll;
import static com.ks.kaishustory.pages.CampScreens.videoUrl;
import static com.ks.kaishustory.pages.CampScreens.waitText;
import static com.ks.kaishustory.pages.CampScreens.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.ks.kaishustory.R;
import com.ks.kaishustory.TestKaishuApplication;
import com.hpplay.sdk.source.api.LelinkServiceManager;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.ks.kaishustory.video.MultiSampleVideo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CampCourseDetailActivityTest {

    @After
    public void tearDown() {
        logout();
        unenrolAll();
    }

    /** A lesson as the camp page's "continue" button opens it. */
    private static CampCourseDetailActivity open(long courseId) {
        Activity camp = host();
        // The cast gives the null last argument the type String for overload resolution.
        CampCourseDetailActivity.startActivity(camp, courseId, 301, 3015, "9201", (String) null);
        return follow(camp, CampCourseDetailActivity.class);
    }

    @Test
    public void anEnrolledUserGetsTheLessonItsHomeworkAndAPlayableVideo() {
        login("10001");
        enrol("10001", 9201);
        CampCourseDetailActivity page = open(30101);
        View root = page.getWindow().getDecorView();
        waitText(root, R.id.tv_course_title, "好饿的毛毛虫");
        assertEquals("3月1日 开课", text(root, R.id.tv_course_start_time));
        assertEquals("家长加油站", text(root, R.id.tv_voice_title));
        assertEquals("用英语说出三种水果", text(root, R.id.tv_homework_notice));

        // the video plays from the address the play token gave
        MultiSampleVideo player = root.findViewById(R.id.video_player);
        // The address arrives only after the detail and token requests, so the test polls before
        // reading it.
        waitFor(() -> videoUrl(player) != null);
        // The address is passed as the assertion message, so a failure shows what was actually
        // loaded.
        assertTrue(videoUrl(player), videoUrl(player).contains("media/video/1501.mp4?token="));

        // writing the homework opens the homework page of this lesson
        root.findViewById(R.id.btn_add_homework).performClick();
        assertEquals("30101", shadowOf(page).getNextStartedActivity().getStringExtra("course_id"));
    }

    @Test
    public void aPaidLessonIsRefusedToWhoIsNotEnrolled() {
        login("10002");
        // The request log is saved before opening the page; only entries after its size are
        // checked, so requests from earlier tests do not count.
        List<String> requests = TestKaishuApplication.server().requests();
        CampCourseDetailActivity page = open(30102);
        waitToast("网络请求失败，请稍后重试");
        View root = page.getWindow().getDecorView();
        // The title stays empty because the detail request failed.
        assertEquals("", text(root, R.id.tv_course_title));
        List<String> now = TestKaishuApplication.server().requests();
        assertTrue(now.subList(requests.size(), now.size()).contains("GET /campservice/course/detail"));
        assertFalse(now.subList(requests.size(), now.size()).contains("GET /storyservice/play/token"));
    }
    @Test
    public void theLessonVideoIsCastToTheChosenTelevision() {
        login("10001");
        enrol("10001", 9201);
        // A device is registered up front so the device search finds one; its name is what the
        // player shows once it is picked.
        LelinkServiceManager.getInstance(RuntimeEnvironment.getApplication())
                .addServiceInfo(new LelinkServiceInfo("tv-1", "客厅电视"));
        CampCourseDetailActivity page = open(30101);
        View root = page.getWindow().getDecorView();
        MultiSampleVideo player = root.findViewById(R.id.video_player);
        waitFor(() -> videoUrl(player) != null);

        root.findViewById(R.id.iv_topbar_cast_screen).performClick();
        // the devices found are listed; the user picks the television
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getListView().getCount() > 0);
        // Item 0 is clicked as the device added above.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> player.getLayoutCastScreenTip().getVisibility() == View.VISIBLE);
        assertEquals("客厅电视", player.getTvCastDevice().getText().toString());

        // leaving the cast brings the player's own controls back
        player.getExitCastScreen().performClick();
        assertEquals(View.GONE, player.getLayoutCastScreenTip().getVisibility());
        assertEquals(View.VISIBLE, player.getRlControlLayout().getVisibility());
    }
}
