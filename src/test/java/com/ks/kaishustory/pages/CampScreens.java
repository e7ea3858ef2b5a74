package com.ks.kaishustory.pages;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ks.kaishustory.TestKaishuApplication;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * What the camp and course tests share: enrolling a user on the backend stand-in (a paid order for
 * the product), reading a text, a toast and the address a player was given.
 */
public final class CampScreens {

    private CampScreens() {
    }

    /** The user's order for the product, paid. */
    public static void enrol(String userId, int productId) {
        // The id comes from the user and the product (user u1, product 7 gives "o-u1-7"), so
        // enrolling the same pair again reuses the same id.
        String orderId = "o-" + userId + "-" + productId;
        JSONObject order = new JSONObject();
        order.put("userid", userId);
        order.put("productid", productId);
        TestKaishuApplication.server().state.orders.put(orderId, order);
        // Marked paid by its id after it has been stored.
        TestKaishuApplication.server().markOrderPaid(orderId);
    }

    /** Every order of every user taken back. */
    public static void unenrolAll() {
        // Takes back the orders of all users, not of one.
        TestKaishuApplication.server().state.orders.clear();
    }

    public static String text(View root, int id) {
        // The view must exist and be a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void waitText(View root, int id, String text) {
        BrowseScreens.waitFor(() -> text.equals(text(root, id)));
    }

    public static void waitToast(String text) {
        BrowseScreens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The address the player was set up with (null before). */
    public static String videoUrl(GSYVideoView player) {
        try {
            // The field is looked up on GSYVideoView, where it is declared, not on the player's
            // own class. Any failure becomes an AssertionError.
            Field f = GSYVideoView.class.getDeclaredField("mOriginUrl");
            f.setAccessible(true);
            return (String) f.get(player);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
