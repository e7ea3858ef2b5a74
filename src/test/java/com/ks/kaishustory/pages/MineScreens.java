package com.ks.kaishustory.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.KaishuApplicationTest;
import com.ks.kaishustory.TestKaishuApplication;
import com.ks.kaishustory.bean.MasterUser;
import com.ks.kaishustory.utils.TokenUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * What the mine-tab and login tests share: a page to start screens from, following the screen
 * the app starts, logging in on the backend stand-in, typing, and waiting for answers.
 */
public final class MineScreens {

    private MineScreens() {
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

    /** A user of the test's own on the backend stand-in (tests that change a user use their own). */
    public static String newUser(String userId, String phone, String nickname, String sex) {
        // An ordered JSONObject keeps the keys in the order they are put.
        JSONObject user = new JSONObject(true);
        user.put("userid", userId);
        user.put("phone", phone);
        user.put("nickname", nickname);
        user.put("headimgurl", "");
        user.put("sex", sex);
        // Replaces any earlier user with the same id.
        TestKaishuApplication.server().state.users.put(userId, user);
        return userId;
    }

    public static MasterUser login(String userId) {
        MasterUser user = new MasterUser();
        user.setUserid(userId);
        user.setToken(TestKaishuApplication.server().state.issueToken(userId));
        // as a login does, the stand-in keeps this device among the account's (the main tab checks it)
        TestKaishuApplication.server().state.collection(userId, "devices").add(TokenUtil.getDeviceid());
        KaishuApplication.setLogined(user, false);
        return user;
    }

    public static void logout() {
        KaishuApplication.setLogined(null, false);
        // The stored token is emptied as well as the logged-in user.
        TokenUtil.putToken("");
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static void waitFor(BooleanSupplier condition) {
        try {
            KaishuApplicationTest.waitFor(condition);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the view showing the text in the dialog shown last. */
    public static void clickInDialog(String label) {
        // Looks in the dialog shown last.
        View view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        assertNotNull("no " + label + " in the dialog", view);
        view.performClick();
    }

    private static View find(View view, String label) {
        // Visibility is not checked here. The first match in child order, depth first, wins.
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void waitForToast(String text) {
        // Only the latest toast is compared, so an earlier toast with this text doesn't count.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
