/*
 * Robolectric tests of the mine tab, run against the backend returned by TestKaishuApplication.
 * Each test seeds the server state it needs (users, collections, records in data files), logs in
 * or out through MineScreens, and opens MainTabActivity on its mine page from a host activity. The
 * tests then poll until the tab's views show the server's answers. A row's target is read from the
 * shadow of the main activity, which records started intents; opens() clears that record before
 * each tap, so every tap is judged on its own. The fragment found is kept in a field so tearDown
 * can unregister it from the BusProvider bus.
 */
package com.ks.kaishustory.homepage.fragment;

import static com.ks.kaishustory.pages.MineScreens.clickInDialog;
import static com.ks.kaishustory.pages.MineScreens.follow;
import static com.ks.kaishustory.pages.MineScreens.host;
import static com.ks.kaishustory.pages.MineScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.TestKaishuApplication;
import com.ks.kaishustory.homepage.activity.MainTabActivity;
import com.ks.kaishustory.pages.MineScreens;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.SPUtils;
import com.ks.kaishustory.utils.TokenUtil;
import com.kszhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HomeMineFragmentTest {

    /**
     * One server object, taken from the application. Data a test adds or changes can still be
     * there for later tests, which is why some tests reset the keys they depend on.
     */
    private final BackendServer server = TestKaishuApplication.server();
    /**
     * Set by openMineTab and null before it runs. opens() reads started intents from this
     * activity's shadow.
     */
    private MainTabActivity main;
    private HomeMineFragment mineTab;

    @After
    public void tearDown() {
        // the page is left behind by the test; it must not hear the next test's events
        if (mineTab != null) {
            BusProvider.getInstance().unregister(mineTab);
        }
    }

    /** The app opened on its mine tab. */
    private HomeMineFragment openMineTab() {
        // the day's popup ad was seen already (a popup left open keeps the tab's own dialogs from showing)
        SPUtils.put("tadayhomeadver_" + CommonUtils.getCurrentSleetSetDay(), true);
        Activity launcher = host();
        // Page index 3 is the one that holds HomeMineFragment.
        MainTabActivity.startActivity(launcher, 3);
        main = follow(launcher, MainTabActivity.class);
        // the tab is switched a moment after the start
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // The first HomeMineFragment among the added fragments is returned. If none is found, an
        // AssertionError fails the test.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeMineFragment) {
                mineTab = (HomeMineFragment) f;
                return mineTab;
            }
        }
        throw new AssertionError("no mine tab");
    }

    private static View view(HomeMineFragment mine, int id) {
        // getView() is null before the fragment's view is created, and this line then throws
        // NullPointerException.
        return mine.getView().findViewById(id);
    }

    private static String text(HomeMineFragment mine, int id) {
        // Throws ClassCastException when id names a view that is not a TextView.
        return ((TextView) view(mine, id)).getText().toString();
    }

    /** The screen the tap on the row starts (its class name). */
    private String opens(HomeMineFragment mine, int row) {
        // Without clearing, a tap that starts nothing would return an intent left over from the
        // start or from an earlier tap.
        shadowOf(main).clearNextStartedActivities();
        view(mine, row).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The result is null when the tap started no activity, and otherwise the fully qualified
        // class name.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void aGuestSeesTheLoginPromptAndRowsAskForLogin() {
        MineScreens.logout();
        HomeMineFragment mine = openMineTab();
        // The name is filled in only after the tab's requests are answered, so the test waits for
        // it instead of reading it at once.
        waitFor(() -> "未登录".equals(text(mine, R.id.tv_name)));
        assertEquals("点击头像登录", text(mine, R.id.tv_birthday));
        // A guest sees neither the quit button nor the VIP learning block.
        assertEquals(View.GONE, view(mine, R.id.bt_quit).getVisibility());
        assertEquals(View.GONE, view(mine, R.id.vip_learn_layout).getVisibility());
        String login = "com.ks.kaishustory.pages.login.activity.LoginByPhoneActivity";
        assertEquals(login, opens(mine, R.id.shanhuo_duihuan_layout));
        assertEquals(login, opens(mine, R.id.view_myablum));
        assertEquals(login, opens(mine, R.id.iv_message));
        // Of the rows checked, only the version row opens its own screen while logged out.
        assertEquals("com.ks.kaishustory.pages.version.CurrentVersionActivity", opens(mine, R.id.vip_view));
    }

    @Test
    public void theUsersPageShowsProfileCountsAndBadgesAndEachRowOpensItsScreen() {
        String uid = MineScreens.newUser("19801", "13600000021", "小马妈妈", "0");
        // The seeds below produce the counts checked later: one favourite story, one earlier login
        // day, and one listen of story 101 lasting 5 minutes, one day ago.
        server.state.collection(uid, "favorite_story").add(101);
        server.state.collection(uid, "login_days").add("2018-06-01");
        server.data("home-listens.json").add(com.alibaba.fastjson.JSON.parseObject(
                "{\"kind\": \"listen\", \"userid\": \"" + uid + "\", \"storyid\": 101, \"daysAgo\": 1, \"minutes\": 5}"));
        // two coupons of the user's, as 优惠券 lists them
        for (int couponid = 19811; couponid <= 19812; couponid++) {
            server.data("products.json").add(com.alibaba.fastjson.JSON.parseObject(
                    "{\"kind\": \"coupon\", \"couponid\": " + couponid + ", \"userid\": \"" + uid + "\", \"couponprice\": \"5\", \"minprice\": 0}"));
        }
        MineScreens.login(uid);
        HomeMineFragment mine = openMineTab();
        // The test waits for the user id line, the listened duration of 5 from the seeded listen,
        // and the coupon badge together. The assertions below then run only once all three have
        // been drawn.
        waitFor(() -> "用户ID 19801".equals(text(mine, R.id.uid_tv)) && "5".equals(text(mine, R.id.tv_baby_listened_duration))
                && View.VISIBLE == view(mine, R.id.youhuiquan_red_image).getVisibility());
        assertEquals("小马妈妈", text(mine, R.id.tv_name));
        // One favourite, from the story 101 added above.
        assertEquals("1", text(mine, R.id.tv_favor_count));
        // that day and today's start (the main tab checks the saved login)
        assertEquals("2", text(mine, R.id.tv_baby_login_count));
        // One listened story, from the single seeded listen.
        assertEquals("1", text(mine, R.id.tv_baby_listened_count));
        // The phone and weixin icons get different colours. This fits the bind extras checked at
        // the end: a phone number is set and the weixin state is 0.
        assertEquals(Color.parseColor("#f4b908"), ((TextView) view(mine, R.id.mobile_bangding_icon)).getCurrentTextColor());
        assertEquals(Color.parseColor("#cccccc"), ((TextView) view(mine, R.id.weixin_bangding_icon)).getCurrentTextColor());
        assertEquals("2", text(mine, R.id.youhuiquan_red_image));
        assertEquals(View.VISIBLE, view(mine, R.id.bt_quit).getVisibility());

        // Each pair is a view id name and the class a tap on it must start. The ids are resolved
        // by name at run time below.
        String[][] rows = {
                {"shanhuo_duihuan_layout", "com.ks.kaishustory.pages.exchange.ExchangeActivity"},
                {"card_tv", "com.ks.kaishustory.pages.mylipin.MyLiPinKaActivity"},
                {"youhuiquan_layout", "com.ks.kaishustory.pages.mycoupon.MyCouponActivity"},
                {"view_mybuyed", "com.ks.kaishustory.pages.mybuyed.MyBuyedActivity"},
                {"view_buykb", "com.ks.kaishustory.pages.charge.KBBalanceActivity"},
                {"view_myablum", "com.ks.kaishustory.pages.myablum.MyAblumListActivity"},
                {"view_mylistened", "com.ks.kaishustory.pages.mylistened.MyLatestPlayActivity"},
                {"view_myfavor", "com.ks.kaishustory.pages.mycollection.MyCollectionActivity"},
                {"view_mydownloaded", "com.ks.kaishustory.pages.mydownload.MyDownloadActivity"},
                {"view_myworks", "com.ks.kaishustory.pages.simple.MyWorksActivity"},
                {"view_kefu", "com.ks.kaishustory.pages.simple.CustomerServiceActivity"},
                {"tuiyouzan_layout", "com.youzan.open.basic.YouzanActivity"},
                {"tui_order_layout", "com.youzan.open.basic.YouzanActivity"},
                {"tuiguang_layout", "com.ks.kaishustory.pages.simple.PromotionAmbassadorActivity"},
                {"vip_view", "com.ks.kaishustory.pages.version.CurrentVersionActivity"},
                {"relativeLayout_nickname", "com.ks.kaishustory.pages.userinfo.UserInfoEditActivity"},
                {"expreince_layout", "com.ks.kaishustory.pages.web.CommonWebviewActivity"},
                {"ll_baby_achievement", "com.ks.kaishustory.homepage.activity.BabyAchievementActivity"},
        };
        for (String[] row : rows) {
            // getIdentifier returns 0 for a name not found in the resources. view() then returns
            // null and the click throws.
            int id = main.getResources().getIdentifier(row[0], "id", main.getPackageName());
            // row[0] is the assertion message, so a mismatch names the row that failed.
            assertEquals(row[0], row[1], opens(mine, id));
        }
        // the coupon row cleared its badge on the way
        waitFor(() -> (int) SPUtils.get("is_coupon_red", -1) == 0);

        view(mine, R.id.bangding_layout).performClick();
        Intent bind = shadowOf(main).getNextStartedActivity();
        // The binding screen receives the phone number the user was created with, plus the weixin
        // state.
        assertEquals("13600000021", bind.getStringExtra("bind_phone"));
        assertEquals(0, bind.getIntExtra("bind_weixin_state", -1));
    }

    @Test
    public void theVipRowShowsTheMembershipAndOpensPurchaseOrDetail() {
        String uid = MineScreens.newUser("19802", "", "想当会员", "1");
        MineScreens.login(uid);
        HomeMineFragment mine = openMineTab();
        // For a user who is not a member, the VIP row shows the join prompt.
        waitFor(() -> "GO".equals(text(mine, R.id.tv_vip)));
        assertEquals("成为会员，离潜能更近", text(mine, R.id.tv_vip_tip));
        view(mine, R.id.vip_learn_layout).performClick();
        // Each poll consumes one started intent, so intents started before the purchase screen are
        // skipped until MemberBuyActivity comes up.
        waitFor(() -> {
            Intent i = shadowOf(main).getNextStartedActivity();
            return i != null && "com.ks.kaishustory.activity.MemberBuyActivity".equals(i.getComponent().getClassName());
        });

        // The user is given 10 days of membership on the server, and onRefresh makes the tab ask
        // again.
        server.grantVip(uid, 10);
        mine.onRefresh();
        // The expected date is now plus 10 × 86400000 ms, which is 864000000 ms or ten days,
        // formatted as yyyy-MM-dd.
        String expiry = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis() + 10 * 86400000L));
        waitFor(() -> "凯叔会员".equals(text(mine, R.id.tv_vip)));
        assertEquals(expiry + " 到期", text(mine, R.id.tv_vip_tip));
    }

    @Test
    public void unreadMessagesShowTheDotUntilTheMessagesAreOpened() {
        // 10001's messages unread, as the data has them (another test may have read them)
        server.state.user("10001").keySet().removeAll(Arrays.asList("msgReadTime", "dynamicReadTime", "noticeReadTime"));
        MineScreens.login("10001");
        HomeMineFragment mine = openMineTab();
        // every answer on the unread state is in (one sent before the cancel could come after it)
        waitFor(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle() && view(mine, R.id.msg_red_view).getVisibility() == View.VISIBLE);
        view(mine, R.id.iv_message).performClick();
        Intent messages = shadowOf(main).getNextStartedActivity();
        assertEquals("com.ks.kaishustory.pages.mymessage.MyMessageActivity", messages.getComponent().getClassName());
        // The message screen gets a dynamic unread count of 1.
        assertEquals(1, messages.getIntExtra("dynamic_unread", 0));
        waitFor(() -> view(mine, R.id.msg_red_view).getVisibility() == View.GONE);
        // The dot goes away, and the server receives the cancel request for it.
        assertTrue(server.requests().contains("POST /messageservice/reddot/cancel"));
    }

    @Test
    public void aCroppedAvatarIsUploadedAndBecomesTheUsersPicture() throws Exception {
        String uid = MineScreens.newUser("19803", "", "换头像", "1");
        MineScreens.login(uid);
        HomeMineFragment mine = openMineTab();
        File cropped = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ks_crop_icon.jpg");
        // The file sits in the app's cache directory and is handed to the fragment as a file URI,
        // as a crop result would be.
        FileOutputStream out = new FileOutputStream(cropped);
        out.write(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9});
        out.close();
        mine.handleCropResult(Uri.fromFile(cropped));
        // The progress view is visible right after handleCropResult returns, before the upload is
        // answered.
        assertEquals(View.VISIBLE, view(mine, R.id.icon_progress).getVisibility());
        waitFor(() -> view(mine, R.id.icon_progress).getVisibility() == View.GONE);
        // The server saved a head image URL whose path ends with the user id 19803.
        assertTrue(server.state.user(uid).getString("headimgurl").endsWith("userservice/headimg/19803.jpg"));
    }

    @Test
    public void logoutAndTheDebugServerSwitchBothEndTheSession() {
        MineScreens.login("10001");
        // Saving the login locally gives readLoginObject something that the logout below must
        // clear.
        KaishuApplication.syncLoginInfoToLocal();
        HomeMineFragment mine = openMineTab();
        view(mine, R.id.bt_quit).performClick();
        // Quitting takes effect only after confirmation in the dialog.
        clickInDialog("确定");
        assertFalse(KaishuApplication.isLogined());
        assertEquals("未登录", text(mine, R.id.tv_name));
        // After logout, the saved login object is gone as well.
        assertNull(CommonUtils.readLoginObject());

        // a debug build: switching the backend drops the login
        MineScreens.login("10001");
        // The server picker row is visible in this build.
        assertEquals(View.VISIBLE, view(mine, R.id.item_select_server_url).getVisibility());
        // The device id is taken before the switch so the change can be detected afterwards.
        String device = TokenUtil.getDeviceid();
        try {
            view(mine, R.id.item_select_server_url).performClick();
            // tv_1 in the picker selects TARGET_TEST, as the next assertion confirms.
            main.findViewById(R.id.tv_1).performClick();
            assertEquals(HttpRequestHelper.TARGET_TEST, HttpRequestHelper.getBuildTarget());
            assertEquals("测试库TAPI", text(mine, R.id.tv_server_url));
            assertFalse(KaishuApplication.isLogined());
            // the new backend gives the device a new id (awaited here, else it lands in the next test)
            waitFor(() -> !device.equals(TokenUtil.getDeviceid()));
        } finally {
            // The release target is restored even when an assertion fails, so later tests talk to
            // the usual backend.
            HttpRequestHelper.setBuildTarget(HttpRequestHelper.TARGET_RELEASE);
        }
    }
}
