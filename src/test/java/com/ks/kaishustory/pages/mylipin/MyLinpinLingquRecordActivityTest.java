/*
 * Tests the screen listing who received the cards of one gift order. It shows receivers in the
 * order they received, a header with the product name and a count, and the order number inside the
 * list. A gift order with no receiver shows a count of zero and the empty page. An empty order id
 * makes the screen finish at once.
 */
package com.ks.kaishustory.pages.mylipin;

import static com.ks.kaishustory.pages.OrderScreens.follow;
import static com.ks.kaishustory.pages.OrderScreens.giftOrder;
import static com.ks.kaishustory.pages.OrderScreens.host;
import static com.ks.kaishustory.pages.OrderScreens.login;
import static com.ks.kaishustory.pages.OrderScreens.newUser;
import static com.ks.kaishustory.pages.OrderScreens.receive;
import static com.ks.kaishustory.pages.OrderScreens.rows;
import static com.ks.kaishustory.pages.OrderScreens.texts;
import static com.ks.kaishustory.pages.OrderScreens.waitFor;
import static com.ks.kaishustory.pages.OrderScreens.waitNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.ks.kaishustory.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Who received the cards of a gift order. */
@RunWith(RobolectricTestRunner.class)
public class MyLinpinLingquRecordActivityTest {

    /**
     * Opens through the screen's own starter with the order id and name, as the card list does.
     */
    private static MyLinpinLingquRecordActivity open(String orderId, String name) {
        Activity cards = host();
        MyLinpinLingquRecordActivity.startActivity(cards, orderId, name);
        return follow(cards, MyLinpinLingquRecordActivity.class);
    }

    @Test
    public void receiversOfTheCardsWithTheirCountAndTheOrderNumber() {
        String giver = newUser("豆豆妈妈");
        String orderId = giftOrder(giver, 9002, 3, "59.7", true);
        // Two of the three cards are received, in this order, so the count reads 共2人领取.
        receive(orderId, newUser("小明"));
        receive(orderId, newUser("小红"));
        login(giver);

        MyLinpinLingquRecordActivity page = open(orderId, "唐诗三百首");
        assertEquals(Arrays.asList("小明", "小红"), waitNames(page.getRecyclerView(), 2));
        assertEquals("唐诗三百首", ((TextView) page.findViewById(R.id.my_order_item_name_tv)).getText().toString());
        assertEquals("共2人领取", ((TextView) page.findViewById(R.id.tv_lingqu_count)).getText().toString());
        // The order number appears among the list's texts, not in the header.
        assertTrue(texts(page.getRecyclerView()).contains("订单号：" + orderId));
    }

    @Test
    public void aCardNobodyReceivedShowsTheEmptyPageAndNoOrderClosesTheScreen() {
        String giver = newUser("豆豆爸爸");
        String orderId = giftOrder(giver, 9101, 2, "198", true);
        login(giver);

        MyLinpinLingquRecordActivity page = open(orderId, "亲子英语启蒙");
        // The count text is polled because it changes only after the record request answers.
        waitFor(() -> "共0人领取".equals(((TextView) page.findViewById(R.id.tv_lingqu_count)).getText().toString()));
        rows(page.getRecyclerView());
        assertTrue(texts(page.getRecyclerView()).contains("没有领取记录"));

        // With an empty order id the screen finishes itself instead of loading.
        assertTrue(open("", "亲子英语启蒙").isFinishing());
    }
}
