/*
 * Drives the order list screen under Robolectric against orders seeded on the backend through the
 * OrderScreens helpers. Each test makes a fresh user, seeds orders, logs in, opens the screen from
 * a host activity and reads its list column by column. The first test checks row order, state,
 * count, coupon and price texts, and that a row starts the product detail screen marked as coming
 * from an order. The second checks loading ten orders at a time and the empty page.
 */
package com.ks.kaishustory.pages.mybuyed;

import static com.ks.kaishustory.pages.OrderScreens.column;
import static com.ks.kaishustory.pages.OrderScreens.follow;
import static com.ks.kaishustory.pages.OrderScreens.giftOrder;
import static com.ks.kaishustory.pages.OrderScreens.host;
import static com.ks.kaishustory.pages.OrderScreens.login;
import static com.ks.kaishustory.pages.OrderScreens.newUser;
import static com.ks.kaishustory.pages.OrderScreens.productOrder;
import static com.ks.kaishustory.pages.OrderScreens.rows;
import static com.ks.kaishustory.pages.OrderScreens.started;
import static com.ks.kaishustory.pages.OrderScreens.tapRow;
import static com.ks.kaishustory.pages.OrderScreens.texts;
import static com.ks.kaishustory.pages.OrderScreens.waitFor;
import static com.ks.kaishustory.pages.OrderScreens.waitNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ks.kaishustory.R;
import com.ks.kaishustory.pages.vipproduct.VipProductDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The user's orders. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {

    /**
     * Starts the screen from a host activity and returns the instance that start produced, so each
     * call gets a new page with its own load.
     */
    private static MyOrderActivity open() {
        Activity bought = host();
        bought.startActivity(new Intent(bought, MyOrderActivity.class));
        return follow(bought, MyOrderActivity.class);
    }

    @Test
    public void ordersNewestFirstWithCouponAndPaymentAndAnOrderOpensItsProduct() {
        String user = newUser("豆豆妈妈");
        // Paid product order using coupon 502, which takes 20 off (see the coupon screen's test),
        // so its row later reads 优惠券 -¥20 and 实付 ¥79 against 总价 ¥99.
        productOrder(user, 9101, "79", true, 502);
        giftOrder(user, 9002, 2, "39.8", false);
        login(user);

        MyOrderActivity page = open();
        // The unpaid gift order was seeded second but is listed first, so the newest order leads.
        // Its gift count of 2 shows as x2, and its coupon text is empty because it has no coupon.
        assertEquals(Arrays.asList("唐诗三百首", "亲子英语启蒙"), waitNames(page.getRecyclerView(), 2));
        assertEquals(Arrays.asList("待支付", "已支付"), column(page.getRecyclerView(), R.id.tv_order_state));
        assertEquals(Arrays.asList("x2", "x1  已购"), column(page.getRecyclerView(), R.id.tv_count));
        assertEquals(Arrays.asList("", "优惠券 -¥20"), column(page.getRecyclerView(), R.id.tv_order_coupon));
        assertEquals(Arrays.asList("总价 ¥39.8  实付 ¥39.8", "总价 ¥99  实付 ¥79"), column(page.getRecyclerView(), R.id.tv_order_price));

        // started returns the last intent the page launched; here it must be the detail screen
        // with key_is_from_buyed_order set to true.
        tapRow(page.getRecyclerView(), "亲子英语启蒙");
        Intent detail = started(page);
        assertEquals(VipProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getBooleanExtra("key_is_from_buyed_order", false));
    }

    @Test
    public void ordersComeTenAPageAndNoOrdersShowTheEmptyPage() {
        String user = newUser("豆豆爸爸");
        // Twelve orders against a page of ten, so the last two can only arrive with a second
        // request.
        for (int i = 0; i < 12; i++) {
            productOrder(user, 9002, "19.9", false, 0);
        }
        login(user);
        MyOrderActivity page = open();
        waitNames(page.getRecyclerView(), 10);
        // the list laid out to its end asks for the next page
        waitNames(page.getRecyclerView(), 12);
        assertEquals(12, column(page.getRecyclerView(), R.id.tv_name).size());

        // A brand-new user with no orders must get the empty page, not an empty list.
        login(newUser("小明"));
        MyOrderActivity empty = open();
        // The empty message is searched for among the list's own texts, and the check is retried
        // until the load has answered.
        waitFor(() -> {
            rows(empty.getRecyclerView());
            return texts(empty.getRecyclerView()).contains("还没有相关的订单哦~");
        });
    }
}
