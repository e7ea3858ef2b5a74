package com.ks.kaishustory.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.KaishuApplicationTest;
import com.ks.kaishustory.TestKaishuApplication;
import com.ks.kaishustory.bean.MasterUser;
import com.ks.kaishustory.utils.vip.MemberUtils;

import com.kszhy.http.okhttp.OkHttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/**
 * What the purchase tests share: users of their own on the backend stand-in (so that one test's
 * orders are not another's), logging in as the app does, a page to start screens from, following
 * the screen the app starts, waiting for answers, and the user's orders as the server keeps them.
 */
public final class PurchaseScreens {

    /**
     * User ids count up from 30001, well below the 3000000 ids that OrderScreens hands out.
     * Recharge order ids draw on the same counter, so user ids can skip numbers.
     */
    private static final AtomicInteger sNextUser = new AtomicInteger(30000);

    private PurchaseScreens() {
    }

    public static BackendServer server() {
        return TestKaishuApplication.server();
    }

    /** A new user of the backend: no orders, no membership. */
    public static String newUser() {
        String userId = String.valueOf(sNextUser.incrementAndGet());
        JSONObject user = new JSONObject(true);
        user.put("userid", userId);
        user.put("nickname", "用户" + userId);
        // For the id 30001 this gives "13930001000".
        user.put("phone", "139" + userId + "000");
        server().state.users.put(userId, user);
        return userId;
    }

    /** Logs in as the app does and waits for the member info it reads. */
    public static void login(String userId) {
        // Cleared first, so the wait below sees this user's member info and not info left from the
        // last login.
        MemberUtils.sUserVip = null;
        MasterUser user = new MasterUser();
        user.setUserid(userId);
        user.setNickname(server().state.user(userId).getString("nickname"));
        user.setToken(server().state.issueToken(userId));
        KaishuApplication.setLogined(user, false);
        waitFor(() -> MemberUtils.sUserVip != null);
    }

    public static void logout() {
        KaishuApplication.setLogined(null, false);
        MemberUtils.sUserVip = null;
    }

    /** A page of the app's to start a screen from. */
    public static Activity host() {
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** The screen that the page started last, created and shown. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The name of the screen the page started last (null if none). */
    public static String started(Activity from) {
        // Consumes the intent, as follow does. The result is null when nothing was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    public static void waitFor(BooleanSupplier condition) {
        try {
            KaishuApplicationTest.waitFor(condition);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits for the answers to the n requests sent since the server had answered "before" of
     * them (all calls done and their callbacks run on the main looper).
     */
    public static void answered(int before, int n) {
        // Example: with before 4 and n 2, this waits for 6 requests and no running calls. The
        // looper is then idled so that callbacks posted to the main thread have run.
        waitFor(() -> server().requests().size() >= before + n
                && OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        ShadowLooper.idleMainLooper();
    }

    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The user's orders, oldest first. */
    public static List<JSONObject> orders(String userId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject order : server().state.orders.values()) {
            if (userId.equals(order.getString("userid"))) {
                list.add(order);
            }
        }
        // Oldest first by createtime. List.sort is stable, so orders made in the same millisecond
        // keep the map's order.
        list.sort((a, b) -> Long.compare(a.getLongValue("createtime"), b.getLongValue("createtime")));
        return list;
    }

    /** The user's paid recharge of the amount, as a test may give it. */
    public static void rechargePaid(String userId, String money) {
        JSONObject order = new JSONObject(true);
        // Takes the next number of the user counter, so the next newUser skips it.
        String orderId = "o-test-" + sNextUser.incrementAndGet();
        order.put("orderid", orderId);
        order.put("userid", userId);
        order.put("type", "recharge");
        order.put("price", money);
        order.put("createtime", System.currentTimeMillis());
        order.put("paid", false);
        server().state.orders.put(orderId, order);
        server().markOrderPaid(orderId);
    }

    /** The list laid out tall enough for every row, and each row as shown. */
    public static List<View> rows(RecyclerView list) {
        // Unlike OrderScreens.rows, the animator stays as it is and every child is returned, even
        // one without an adapter position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }
}
