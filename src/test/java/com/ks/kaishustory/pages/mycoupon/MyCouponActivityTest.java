/*
 * Tests the coupon screen for user 10001: the tab labels with their counts, the usable list's
 * price, rule and scope texts, and the used tab. The second test seeds a paid order that spent
 * coupon 501. It removes that order in finally because the server state lasts beyond one test, and
 * the order would otherwise move the coupon in other tests.
 */
package com.ks.kaishustory.pages.mycoupon;

import static com.ks.kaishustory.pages.OrderScreens.column;
import static com.ks.kaishustory.pages.OrderScreens.follow;
import static com.ks.kaishustory.pages.OrderScreens.host;
import static com.ks.kaishustory.pages.OrderScreens.login;
import static com.ks.kaishustory.pages.OrderScreens.productOrder;
import static com.ks.kaishustory.pages.OrderScreens.rows;
import static com.ks.kaishustory.pages.OrderScreens.server;
import static com.ks.kaishustory.pages.OrderScreens.texts;
import static com.ks.kaishustory.pages.OrderScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.ks.kaishustory.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** The coupons of the user (10001 has 501: 5 off from 10, for all; 502: 20 off from 50, for some products). */
@RunWith(RobolectricTestRunner.class)
public class MyCouponActivityTest {

    /** As the mine tab opens it. */
    private static MyCouponActivity open() {
        Activity mine = host();
        MyCouponActivity.startActivity(mine);
        return follow(mine, MyCouponActivity.class);
    }

    /**
     * Finds a tab's fragment by its exact class and throws AssertionError if none matches. Both
     * tabs are cast to CouponCanuseFragment, so the used tab's fragment must be that class or a
     * subclass of it, or the cast throws.
     */
    private static RecyclerView list(MyCouponActivity page, Class<? extends Fragment> tab) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == tab) {
                return ((CouponCanuseFragment) f).getRecyclerView();
            }
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    @Test
    public void usableCouponsWithTheirRulesAndNoneUsedYet() {
        login("10001");
        MyCouponActivity page = open();
        // The usable count is part of the first label. The expired tab shows no number while it is
        // empty.
        waitFor(() -> texts(page.findViewById(R.id.tab_layout)).equals(Arrays.asList("优惠券2", "已失效")));

        RecyclerView usable = list(page, CouponCanuseFragment.class);
        waitFor(() -> column(usable, R.id.tv_coupon_price).size() == 2);
        // Coupons 501 (¥5) and 502 (¥20), in that order.
        assertEquals(Arrays.asList("¥5", "¥20"), column(usable, R.id.tv_coupon_price));
        assertEquals(Arrays.asList("满10元可用", "满50元可用"), column(usable, R.id.tv_coupon_rule));
        assertEquals(Arrays.asList("全部商品可用", "指定商品可用"), column(usable, R.id.tv_coupon_scope));

        RecyclerView used = list(page, CouponCannotuseFragment.class);
        waitFor(() -> {
            rows(used);
            return texts(used).contains("暂无失效的优惠券");
        });
    }

    @Test
    public void aCouponAPaidOrderUsedMovesToTheUsedTab() {
        // A paid order using coupon 501 leaves only 502 usable and moves 501 to the used tab, so
        // the labels become 优惠券1 and 已失效1.
        String order = productOrder("10001", 9002, "14.9", true, 501);
        try {
            login("10001");
            MyCouponActivity page = open();
            waitFor(() -> texts(page.findViewById(R.id.tab_layout)).equals(Arrays.asList("优惠券1", "已失效1")));

            RecyclerView usable = list(page, CouponCanuseFragment.class);
            waitFor(() -> column(usable, R.id.tv_coupon_price).equals(Collections.singletonList("¥20")));
            RecyclerView used = list(page, CouponCannotuseFragment.class);
            waitFor(() -> column(used, R.id.tv_coupon_price).equals(Collections.singletonList("¥5")));
            assertTrue(texts(used).contains("已使用"));
        } finally {
            // Removes the order, so coupon 501 counts as unused again for the other tests that
            // share the server.
            server().state.orders.remove(order);
        }
    }
}
