/*
 * Robolectric tests that drive the training camp detail page from the outside, as a user would.
 * Each test opens the page from a host activity, optionally logged in or enrolled through helper
 * calls. It then waits for the expected text to load and checks which views show and which
 * activity a click starts. Login and enrolment are shared state that outlives a single test, so
 * tearDown resets both after every test.
 */
package com.ks.kaishustory.pages.xly;

import static com.ks.kaishustory.pages.BrowseScreens.follow;
import static com.ks.kaishustory.pages.BrowseScreens.host;
import static com.ks.kaishustory.pages.BrowseScreens.login;
import static com.ks.kaishustory.pages.BrowseScreens.logout;
import static com.ks.kaishustory.pages.BrowseScreens.started;
import static com.ks.kaishustory.pages.BrowseScreens.waitFor;
import static com.ks.kaishustory.pages.CampScreens.enrol;
import static com.ks.kaishustory.pages.CampScreens.text;
import static com.ks.kaishustory.pages.CampScreens.unenrolAll;
import static com.ks.kaishustory.pages.CampScreens.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;

import com.ks.kaishustory.R;
import com.ks.kaishustory.event.PayOkEvent;
import com.ks.kaishustory.pages.login.activity.LoginByPhoneActivity;
import com.ks.kaishustory.pages.myaddress.ShippingAddressVerifyActivity;
import com.ks.kaishustory.pages.simple.VipGiftActivity;
import com.ks.kaishustory.pages.trainingcamp.CampCourseDetailActivity;
import com.ks.kaishustory.utils.BusProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class TrainingCampDetailActivityTest {

    @After
    public void tearDown() {
        // Logging out and then clearing all enrolments lets the next test start as a guest with no
        // paid camps; without this, a purchase made in one test would change the prices and
        // buttons seen in the next.
        logout();
        unenrolAll();
    }

    /** The camp page as a camp row of the course tab opens it. */
    private static TrainingCampDetailActivity open(String productId) {
        // The page is started through its own static entry point from a host, and follow picks up
        // that start and returns the live page, so the tests exercise the same intent the course
        // tab builds.
        Activity tab = host();
        TrainingCampDetailActivity.startActivity(tab, productId);
        return follow(tab, TrainingCampDetailActivity.class);
    }

    @Test
    public void aNewcomerSeesThePricesAndAfterPayingGoesToTheFirstLesson() {
        login("10001");
        TrainingCampDetailActivity page = open("9201");
        View root = page.getWindow().getDecorView();
        waitText(root, R.id.top_title_tv, "21天英语绘本训练营");
        assertEquals("年卡会员99元参加", text(root, R.id.tv_buy_state));
        assertEquals("199元参加", text(root, R.id.tv_real_buy_price));
        assertEquals("原价299元", text(root, R.id.tv_hua_price));
        // Before payment the tab layout stays hidden; the paid branch below expects it to turn
        // visible.
        assertEquals(View.GONE, root.findViewById(R.id.root_tab_layout).getVisibility());
        assertEquals("试看", text(root, R.id.tv_left));

        // paid: the page reloads and offers the first lesson
        enrol("10001", 9201);
        // The event carries the paid product ids and an order id string; the list holds the same
        // 9201 that open received as a string.
        BusProvider.getInstance().post(new PayOkEvent(Arrays.asList(9201), "o-10001-9201"));
        waitText(root, R.id.tv_real_buy_price, "开始上课: 第1课");
        assertEquals(View.VISIBLE, root.findViewById(R.id.root_tab_layout).getVisibility());
        assertEquals("我的作业", text(root, R.id.tv_left));

        // Once the user is enrolled, the price row becomes the entry to the first lesson instead
        // of a buy button.
        root.findViewById(R.id.layout_detail_price).performClick();
        Intent lesson = shadowOf(page).getNextStartedActivity();
        assertEquals(CampCourseDetailActivity.class.getName(), lesson.getComponent().getClassName());
        // getLongExtra defaults to 0, so a missing extra fails the assertion with 0 instead of
        // throwing; the literal keys must match the ones the page writes, spelling included.
        assertEquals(30101L, lesson.getLongExtra(CampCourseDetailActivity.PARAM_COURSEID, 0));
        assertEquals(301L, lesson.getLongExtra("param_camp_id", 0));
        assertEquals(3015L, lesson.getLongExtra("param_stege_id", 0));
    }

    @Test
    public void aCampWithTeachingAidsAsksForTheAddressFirstAndCanBeGiven() {
        login("10001");
        TrainingCampDetailActivity page = open("9201");
        View root = page.getWindow().getDecorView();
        waitText(root, R.id.top_title_tv, "21天英语绘本训练营");
        // The user is not enrolled here, so this camp with teaching aids routes the buy click to
        // address verification first.
        root.findViewById(R.id.layout_detail_price).performClick();
        assertEquals(ShippingAddressVerifyActivity.class.getName(), started(page));

        root.findViewById(R.id.top_gift_layout).performClick();
        VipGiftActivity gift = follow(page, VipGiftActivity.class);
        waitFor(() -> "199元".equals(text(gift.getWindow().getDecorView(), R.id.story_price_tv)));
        // The gift page must stay open once its price has loaded, not finish right after it
        // starts.
        assertFalse(gift.isFinishing());
    }

    @Test
    public void closedEnrolmentOffersNothingToBuy() {
        login("10001");
        TrainingCampDetailActivity page = open("9202");
        View root = page.getWindow().getDecorView();
        waitText(root, R.id.tv_buy_state, "已结束招生");
        assertEquals(View.GONE, root.findViewById(R.id.layout_detail_price).getVisibility());
        // no free lesson: no trial entry
        assertEquals(View.GONE, root.findViewById(R.id.layout_listened).getVisibility());
        // performClick fires the listener even on a GONE view, so a null result shows the click
        // handler itself starts nothing.
        root.findViewById(R.id.layout_detail_price).performClick();
        assertNull(started(page));
    }

    @Test
    public void aCampWithoutAFreeVideoShowsItsPriceButtonBesideTheMemberOne() {
        login("10001");
        View root = open("9203").getWindow().getDecorView();
        waitText(root, R.id.tv_real_buy_price, "129元参加");
        // Waiting for a nonzero width makes sure the buy row has gone through layout before
        // visibility is checked.
        waitFor(() -> root.findViewById(R.id.layout_detail_price).getWidth() > 0);
        assertEquals(View.GONE, root.findViewById(R.id.layout_listened).getVisibility());
        assertFalse(root.findViewById(R.id.ks_play_bar_name).isShown()); // no play bar over the buy row
    }

    @Test
    public void shareHandsTheChosenAppThePicturesContentNotItsPath() {
        // No login here, so sharing is exercised as a guest.
        TrainingCampDetailActivity page = open("9201");
        View root = page.getWindow().getDecorView();
        waitText(root, R.id.top_title_tv, "21天英语绘本训练营");
        // the system refuses a file path handed to another app, as from Android 7
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // This hidden StrictMode switch makes handing out a file URI throw; the finally block
        // turns it off again so later tests are not affected.
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        try {
            root.findViewById(R.id.header_right_image).performClick();
            // The share click starts a chooser, and the actual send intent travels inside its
            // EXTRA_INTENT.
            Intent chooser = shadowOf(page).getNextStartedActivity();
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        } finally {
            ReflectionHelpers.callStaticMethod(StrictMode.class, "disableDeathOnFileUriExposure");
        }
    }

    @Test
    public void aGuestIsSentToLoginBeforeBuying() {
        TrainingCampDetailActivity page = open("9201");
        View root = page.getWindow().getDecorView();
        waitText(root, R.id.top_title_tv, "21天英语绘本训练营");
        root.findViewById(R.id.layout_detail_price).performClick();
        // A guest who taps buy is sent to phone login rather than to payment.
        assertEquals(LoginByPhoneActivity.class.getName(), started(page));
    }
    @Test
    public void anEnrolledUserOpenedForTheNoticeSeesTheTeachersNoticeAndTheLessons() {
        login("10001");
        enrol("10001", 9201);
        Activity push = host();
        // This entry point asks the page to open the teacher's notice on its own, so no click is
        // needed before waiting for the dialog.
        TrainingCampDetailActivity.startActivityAutoNotice(push, "9201");
        TrainingCampDetailActivity page = follow(push, TrainingCampDetailActivity.class);
        // The notice dialog appears after the data loads, so the test polls until the newest
        // dialog is showing and holds the notice view.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.iv_camp_notice) != null);
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.iv_camp_notice_qrcode).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_camp_notice_close).performClick();
        // The close button has to dismiss the dialog rather than only hide its content.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // and the course tab lists the lessons
        waitFor(() -> ((ViewGroup) page.findViewById(R.id.ll_camp_lessons)).getChildCount() > 0);
    }
}
