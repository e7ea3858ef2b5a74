package com.ks.kaishustory.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.KaishuApplicationTest;
import com.ks.kaishustory.R;
import com.ks.kaishustory.TestKaishuApplication;
import com.ks.kaishustory.bean.MasterUser;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/**
 * What the coupon, gift-card, order and bought-content tests share: users and orders of their own
 * on the backend stand-in (an order is made as the purchase makes it; only the test pays it),
 * logging in, a page to start screens from, following the screen the app starts, and reading rows.
 */
public final class OrderScreens {

    private static final AtomicInteger sNext = new AtomicInteger();

    private OrderScreens() {
    }

    public static BackendServer server() {
        return TestKaishuApplication.server();
    }

    /** A new user of the stand-in, with the nickname. */
    public static String newUser(String nickname) {
        String userid;
        do {
            // Ids fall in 3000000..3999999: if nanoTime/1000 plus the counter is 12345678901, the
            // id is 3000000 + 678901 = "3678901". The counter keeps two calls in the same
            // microsecond apart, and the loop draws again while the id is already a user.
            userid = String.valueOf(3000000 + (System.nanoTime() / 1000 + sNext.incrementAndGet()) % 1000000);
        } while (server().state.users.containsKey(userid));
        JSONObject user = new JSONObject(true);
        user.put("userid", userid);
        user.put("nickname", nickname);
        user.put("headimgurl", "");
        user.put("sex", "0");
        user.put("interestFlag", true);
        server().state.users.put(userid, user);
        return userid;
    }

    public static void login(String userId) {
        MasterUser user = new MasterUser();
        user.setUserid(userId);
        user.setToken(server().state.issueToken(userId));
        KaishuApplication.setLogined(user, false);
    }

    /** An order of the product for the user, paid or not; couponid 0 for none. */
    public static String productOrder(String userId, int productid, String price, boolean paid, int couponid) {
        JSONObject order = order(userId, "product", price, paid);
        order.put("productid", productid);
        // A resizable copy; Arrays.asList on its own is fixed in size.
        order.put("productids", new ArrayList<>(Arrays.asList(productid)));
        // A couponid of 0 or below leaves the key out altogether.
        if (couponid > 0) {
            order.put("couponid", couponid);
        }
        return order.getString("orderid");
    }

    /** An order of count gift cards of the product for the user. */
    public static String giftOrder(String userId, int productid, int count, String price, boolean paid) {
        JSONObject order = order(userId, "gift", price, paid);
        order.put("giftproductid", productid);
        order.put("count", count);
        order.put("message", "送你一份礼物");
        return order.getString("orderid");
    }

    private static JSONObject order(String userId, String type, String price, boolean paid) {
        JSONObject order = new JSONObject(true);
        String orderid = "o-" + UUID.randomUUID();
        order.put("orderid", orderid);
        order.put("userid", userId);
        order.put("type", type);
        order.put("channel", "");
        order.put("price", price);
        // one millisecond apart, in the order they are made
        order.put("createtime", System.currentTimeMillis() + sNext.incrementAndGet());
        // Always stored unpaid. A paid order becomes paid only through markOrderPaid, the server's
        // own call, never by setting this flag here.
        order.put("paid", false);
        server().state.orders.put(orderid, order);
        if (paid) {
            server().markOrderPaid(orderid);
        }
        return order;
    }

    /** The user takes one card of the gift order, from the card's page (another client of the backend). */
    public static void receive(String orderId, String userId) {
        // Sent with a client of its own and a token issued for the receiver, so the app's
        // logged-in user plays no part.
        okhttp3.Request request = new okhttp3.Request.Builder().url(server().url() + "giftservice/card/receive")
                .header("token", server().state.issueToken(userId))
                .post(new okhttp3.FormBody.Builder().add("orderid", orderId).build()).build();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            // Any errcode but 0 fails the test. An IOException is rethrown as an AssertionError,
            // so callers declare nothing.
            assertEquals(0, JSONObject.parseObject(response.body().string()).getIntValue("errcode"));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A page of the app's to start a screen from. */
    public static Activity host() {
        // A bare FragmentActivity, set up only so that the intents it starts can be read.
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** The screen that the page started last, created and shown. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // getNextStartedActivity takes the intent off the queue, so follow and started cannot both
        // read the same start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The intent of the screen the page started last (null if none). */
    public static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * An interrupt while waiting fails the test instead of being declared.
     */
    public static void waitFor(BooleanSupplier condition) {
        try {
            KaishuApplicationTest.waitFor(condition);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The list laid out tall enough for every row, and each row as shown. */
    public static List<View> rows(RecyclerView list) {
        // With no animator, a layout pass leaves no row half way through an animation among the
        // children.
        if (list.getItemAnimator() != null) {
            list.setItemAnimator(null);
        }
        // Every row up to 20000 px of height gets bound; rows past that height are not laid out
        // and are missing from the result.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without an adapter position, such as a row being removed, are left out.
            if (list.getChildAdapterPosition(list.getChildAt(i)) != RecyclerView.NO_POSITION) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    /** The texts of that view in the rows of the list, in order. */
    public static List<String> column(RecyclerView list, int viewId) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) {
            View v = row.findViewById(viewId);
            // Rows without that view, or with it hidden, add nothing, so the result can be shorter
            // than the list.
            if (v instanceof TextView && v.isShown()) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    /** The names (R.id.tv_name) the rows show, once there are at least that many. */
    public static List<String> waitNames(RecyclerView list, int atLeast) {
        // The list built by the condition is thrown away, and the names are read again once it
        // holds.
        waitFor(() -> column(list, R.id.tv_name).size() >= atLeast);
        return column(list, R.id.tv_name);
    }

    /** Taps the row whose name is the text. */
    public static void tapRow(RecyclerView list, String name) {
        for (View row : rows(list)) {
            TextView tv = row.findViewById(R.id.tv_name);
            // The first row whose tv_name matches is tapped. Rows without tv_name are passed over.
            if (tv != null && name.equals(tv.getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps the list's empty page (the rows laid out first). */
    public static void tapEmptyPage(RecyclerView list) {
        rows(list);
        View tip = list.findViewById(R.id.ks_empty_tip);
        assertNotNull("no empty page", tip);
        View v = tip;
        // Climbs from the tip itself to the nearest ancestor that has a click listener.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Every text shown in the view tree. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        // A hidden view hides its whole subtree. Empty texts are skipped, and the rest come depth
        // first in child order.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }
}
