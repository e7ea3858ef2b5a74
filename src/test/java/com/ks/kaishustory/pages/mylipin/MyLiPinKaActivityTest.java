/*
 * Tests the gift card screen, where each paid gift order of the user becomes a card, newest first,
 * with counts of cards and of received ones. A card opens the receive record screen with the
 * order's id and name. The header's right button and the empty page both open the shop. Each test
 * uses fresh users, so orders from other tests do not appear.
 */
package com.ks.kaishustory.pages.mylipin;

import static com.ks.kaishustory.pages.OrderScreens.column;
import static com.ks.kaishustory.pages.OrderScreens.follow;
import static com.ks.kaishustory.pages.OrderScreens.giftOrder;
import static com.ks.kaishustory.pages.OrderScreens.host;
import static com.ks.kaishustory.pages.OrderScreens.login;
import static com.ks.kaishustory.pages.OrderScreens.newUser;
import static com.ks.kaishustory.pages.OrderScreens.receive;
import static com.ks.kaishustory.pages.OrderScreens.rows;
import static com.ks.kaishustory.pages.OrderScreens.started;
import static com.ks.kaishustory.pages.OrderScreens.tapEmptyPage;
import static com.ks.kaishustory.pages.OrderScreens.tapRow;
import static com.ks.kaishustory.pages.OrderScreens.texts;
import static com.ks.kaishustory.pages.OrderScreens.waitFor;
import static com.ks.kaishustory.pages.OrderScreens.waitNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.ks.kaishustory.R;
import com.ks.kaishustory.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The gift cards the user bought. */
@RunWith(RobolectricTestRunner.class)
public class MyLiPinKaActivityTest {

    /** As the mine tab opens it. */
    private static MyLiPinKaActivity open() {
        Activity mine = host();
        CommonUtils.startActivity(MyLiPinKaActivity.class, mine);
        return follow(mine, MyLiPinKaActivity.class);
    }

    @Test
    public void paidGiftOrdersAreCardsNewestFirstAndACardOpensWhoReceivedIt() {
        String user = newUser("豆豆妈妈");
        // Three paid cards of one product. The returned order id is kept so that a card can be
        // received and the order opened later.
        String poems = giftOrder(user, 9002, 3, "59.7", true);
        giftOrder(user, 9101, 1, "99", true);
        // This order is unpaid, so it must not become a card, and only two rows appear.
        giftOrder(user, 9002, 2, "39.8", false);
        // One of the three cards is received, so this card reads 共3张，已领取1张.
        receive(poems, newUser("小明"));
        login(user);

        MyLiPinKaActivity page = open();
        // The later paid order leads the list.
        assertEquals(Arrays.asList("亲子英语启蒙", "唐诗三百首"), waitNames(page.getRecyclerView(), 2));
        // the loading dialog shown before the request goes with its answer
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("共1张，已领取0张", "共3张，已领取1张"), column(page.getRecyclerView(), R.id.tv_lipin_count));

        // The record screen gets the order id and the product name as the orderid and ordername
        // extras.
        tapRow(page.getRecyclerView(), "唐诗三百首");
        Intent records = started(page);
        assertEquals(MyLinpinLingquRecordActivity.class.getName(), records.getComponent().getClassName());
        assertEquals(poems, records.getStringExtra("orderid"));
        assertEquals("唐诗三百首", records.getStringExtra("ordername"));

        // The header's right button leads to the shop.
        page.findViewById(R.id.tv_header_right).performClick();
        assertEquals(MyLiPinShopActivity.class.getName(), started(page).getComponent().getClassName());
    }

    @Test
    public void noCardsShowTheEmptyPageThatLeadsToTheShop() {
        // A new user has no gift orders.
        login(newUser("豆豆爸爸"));
        MyLiPinKaActivity page = open();
        waitFor(() -> {
            rows(page.getRecyclerView());
            return texts(page.getRecyclerView()).contains("还没有购买过礼品卡哦~");
        });
        // The empty page can itself be tapped and leads to the shop.
        tapEmptyPage(page.getRecyclerView());
        assertEquals(MyLiPinShopActivity.class.getName(), started(page).getComponent().getClassName());
    }
}
