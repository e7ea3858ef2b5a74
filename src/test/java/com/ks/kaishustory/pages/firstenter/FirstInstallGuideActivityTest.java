/*
 * Covers the first-run guide started by FirstInstallHelper.showGuideOnFirstRun: it opens once,
 * only for a logged-out user, offers phone login when WeChat is absent, and closes after a phone
 * login or after pressing look around. The test instance registers itself on the event bus in
 * setUp and unregisters in tearDown. In between it keeps the last ShowNewUserTipEvent, so the
 * look-around test can read what the guide posted.
 */
package com.ks.kaishustory.pages.firstenter;

import static com.ks.kaishustory.pages.MineScreens.follow;
import static com.ks.kaishustory.pages.MineScreens.host;
import static com.ks.kaishustory.pages.MineScreens.text;
import static com.ks.kaishustory.pages.MineScreens.type;
import static com.ks.kaishustory.pages.MineScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.KsstoryConfig;
import com.ks.kaishustory.R;
import com.ks.kaishustory.TestKaishuApplication;
import com.ks.kaishustory.event.ShowNewUserTipEvent;
import com.ks.kaishustory.pages.MineScreens;
import com.ks.kaishustory.pages.login.activity.LoginByPhoneActivity;
import com.ks.kaishustory.utils.BusProvider;
import com.kszhy.http.okhttp.OkHttpUtils;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FirstInstallGuideActivityTest {

    /**
     * Last tip event received; null until the guide posts one.
     */
    private ShowNewUserTipEvent tip;

    @Subscribe
    public void onEvent(ShowNewUserTipEvent event) {
        tip = event;
    }

    @Before
    public void setUp() {
        MineScreens.logout();
        // Registration is undone in tearDown so this instance stops receiving events once its test
        // ends.
        BusProvider.getInstance().register(this);
    }

    @After
    public void tearDown() {
        BusProvider.getInstance().unregister(this);
    }

    @Test
    public void firstRunOpensTheGuideOnceAndAPhoneLoginClosesIt() {
        Activity main = host();
        FirstInstallHelper.showGuideOnFirstRun(main);
        FirstInstallGuideActivity guide = follow(main, FirstInstallGuideActivity.class);
        // A second call starts nothing, because the guide is shown once.
        FirstInstallHelper.showGuideOnFirstRun(main);
        assertNull(shadowOf(main).getNextStartedActivity());

        // no WeChat on this device: the first button logs in by phone
        assertEquals("手机登录", text(guide, R.id.tv_weixin));
        // The separate phone button is hidden because the first button already logs in by phone.
        assertEquals(View.GONE, guide.findViewById(R.id.tv_shouji).getVisibility());
        guide.findViewById(R.id.tv_weixin).performClick();
        LoginByPhoneActivity login = follow(guide, LoginByPhoneActivity.class);
        assertEquals("登录后开始收听", text(login, R.id.tv_tips));

        BackendServer server = TestKaishuApplication.server();
        type(login, R.id.et_phone_num, "13800000002");
        // The server state issues a login code for this number directly, so the test logs in
        // without a text message.
        type(login, R.id.et_code, server.state.issueLoginCode("13800000002"));
        login.findViewById(R.id.btn_login).performClick();
        waitFor(KaishuApplication::isLogined);
        // A successful login finishes both the login page and the guide under it.
        assertTrue(login.isFinishing());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void lookingAroundShowsTheNewUserContentOnceItCame() {
        // Sets the flag that the look-around button consumes; the test checks afterwards that it
        // was cleared.
        KsstoryConfig.showNewUserDataGuide = true;
        Activity main = host();
        FirstInstallHelper.showGuideOnFirstRun(main);
        FirstInstallGuideActivity guide = follow(main, FirstInstallGuideActivity.class);
        BackendServer server = TestKaishuApplication.server();
        // the guide's request for the new-user content has been answered
        waitFor(() -> server.requests().contains("GET /homeservice/newuser/pagelist")
                && OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        // Runs what that reply posted to the main thread, so the guide holds its new-user data
        // before the button is pressed.
        ShadowLooper.idleMainLooper();

        guide.findViewById(R.id.fl_look_around).performClick();
        assertTrue(guide.isFinishing());
        // The tip posted on closing reports that new-user data exists, since the request returned
        // content.
        assertTrue(tip.existNewUserData);
        assertFalse(KsstoryConfig.showNewUserDataGuide);
    }

    @Test
    public void aLoggedInUserGetsNoGuide() {
        MineScreens.login("10001");
        Activity main = host();
        FirstInstallHelper.showGuideOnFirstRun(main);
        // A logged-in user gets no started activity at all.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
