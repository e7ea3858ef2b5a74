/*
 * Robolectric tests that start MainTabActivity from the package's launch intent and drive its
 * bottom bar by clicking the bar's own item views. The start helper waits until the test server
 * has logged the themes request, then runs the main looper and drains every activity started
 * during launch. After that, getNextStartedActivity only reports what a later tap starts. The page
 * helper reads a fragment from the ViewPager's adapter by index and casts it to the expected
 * class, so a page of another class fails the test. setUp logs off any user, so each test begins
 * logged out unless it logs in itself.
 */
package com.ks.kaishustory.homepage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.KaishuApplicationTest;
import com.ks.kaishustory.R;
import com.ks.kaishustory.TestKaishuApplication;
import com.ks.kaishustory.bean.MasterUser;
import com.ks.kaishustory.homepage.eden.EdenFragment;
import com.ks.kaishustory.homepage.fragment.HomeMineFragment;
import com.ks.kaishustory.homepage.fragment.HomeStoryFragment;
import com.ks.kaishustory.homepage.fragment.HomeWeikeFragment;
import com.ks.kaishustory.pages.login.activity.LoginByPhoneActivity;
import com.ks.kaishustory.utils.TokenUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    /**
     * The Robolectric application: it builds the launch intent, and its shadow records activities
     * started by any component of the app.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Login is held by KaishuApplication rather than by the activity, so a login left by an
        // earlier test would change what the tabs do here.
        if (KaishuApplication.isLogined()) {
            KaishuApplication.logOff();
        }
    }

    /** The launcher as Android starts it, with the server's answers to its first requests in. */
    private MainTabActivity start() throws InterruptedException {
        // The launch intent makes the activity start the way the launcher starts it, instead of
        // through an explicit intent.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume, so the pager and the bar
        // exist when it returns.
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class, launch).setup().get();
        // This polls from the test thread until the server has seen the request. Idling the main
        // looper afterwards runs the callbacks that the answer has posted.
        KaishuApplicationTest.waitFor(() -> TestKaishuApplication.server().requests().contains("GET /homeservice/themes"));
        ShadowLooper.idleMainLooper();
        // Each call of the condition pops one started activity, so the loop body is empty. It
        // stops at the first null, once nothing is left.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the first run's guide: not this test's
        }
        return activity;
    }

    /**
     * Clicking the library's item view, rather than setting the pager item, lets the bar's own
     * listener switch pages. Idling then makes the page change and any started activity visible.
     * index counts items from 0, left to right.
     */
    private static void tapTab(MainTabActivity activity, int index) {
        View bar = activity.findViewById(R.id.main_tab_bottom_navigation_bar);
        ViewGroup items = (ViewGroup) bar.findViewById(com.ashokvarma.bottomnavigation.R.id.bottom_navigation_bar_item_container);
        items.getChildAt(index).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static <T extends Fragment> T page(MainTabActivity activity, int index, Class<T> type) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.main_tab_view_pager);
        // type.cast throws ClassCastException when the page at index is not of type. The four
        // calls at the start of the first test check the tab order this way.
        return type.cast(((FragmentPagerAdapter) pager.getAdapter()).getItem(index));
    }

    @Test
    public void theAppOpensOnTheStoryTabAndTheBarSwitchesTabs() throws Exception {
        MainTabActivity activity = start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.main_tab_view_pager);
        // Four pages are expected: story, task, course and mine, in the order checked below.
        assertEquals(4, pager.getAdapter().getCount());
        page(activity, 0, HomeStoryFragment.class);
        page(activity, 1, EdenFragment.class);
        page(activity, 2, HomeWeikeFragment.class);
        page(activity, 3, HomeMineFragment.class);
        // The launcher opens on index 0, the story page.
        assertEquals(0, pager.getCurrentItem());

        tapTab(activity, 3);
        assertEquals(3, pager.getCurrentItem());
        assertTrue(page(activity, 3, HomeMineFragment.class).getView().isShown());
        // the colours the server set for the bar: the selected tab's title stands out
        assertEquals(0xFF00BB9A, ((TextView) activity.findViewById(R.id.fixed_bottom_navigation_title3)).getCurrentTextColor());
        assertEquals(0xFF9E9E9E, ((TextView) activity.findViewById(R.id.fixed_bottom_navigation_title1)).getCurrentTextColor());

        // logged out, the task tab sends the user to log in, and shows why
        tapTab(activity, 1);
        // The pager still moves to index 1 even though the tap also starts the login screen.
        assertEquals(1, pager.getCurrentItem());
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginByPhoneActivity.class.getName(), login.getComponent().getClassName());
        // The login screen gets the value 8 under login_from, which is the origin the task tab
        // passes.
        assertEquals(8, login.getIntExtra("login_from", -1));
        View eden = page(activity, 1, EdenFragment.class).getView();
        assertEquals("登录后才能进入乐园", ((TextView) eden.findViewById(R.id.eden_hint)).getText().toString());
        assertEquals(View.VISIBLE, eden.findViewById(R.id.eden_login).getVisibility());
    }

    @Test
    public void loggedInTheTaskTabOpensWithoutTheLoginScreen() throws Exception {
        // logged in on this device before (the start checks that with the server)
        BackendServer server = TestKaishuApplication.server();
        // The start checks the saved login with the server. Listing this device under user 10002
        // lets that check keep the login.
        server.state.collection("10002", "devices").add(TokenUtil.getDeviceid());
        MasterUser user = new MasterUser();
        user.setUserid("10002");
        user.setNickname("豆豆爸爸");
        // The token comes from the server's own state, so requests signed with it are taken as
        // 10002's.
        user.setToken(server.state.issueToken("10002"));
        KaishuApplication.setLogined(user, false);
        MainTabActivity activity = start();

        tapTab(activity, 1);
        // Null means the tap started no activity, so no login screen was opened.
        assertNull(shadowOf(app).getNextStartedActivity());
        View eden = page(activity, 1, EdenFragment.class).getView();
        assertEquals("豆豆爸爸，欢迎来到乐园", ((TextView) eden.findViewById(R.id.eden_hint)).getText().toString());
        assertEquals(View.GONE, eden.findViewById(R.id.eden_login).getVisibility());
    }
}
