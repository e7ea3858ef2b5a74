/*
 * Tests the gift card shop path: the category list, one category's cards with their price, and a
 * card opening the gift purchase screen with the product as a parcelable extra. Each step follows
 * the activity that the previous step started.
 */
package com.ks.kaishustory.pages.mylipin;

import static com.ks.kaishustory.pages.OrderScreens.column;
import static com.ks.kaishustory.pages.OrderScreens.follow;
import static com.ks.kaishustory.pages.OrderScreens.host;
import static com.ks.kaishustory.pages.OrderScreens.login;
import static com.ks.kaishustory.pages.OrderScreens.newUser;
import static com.ks.kaishustory.pages.OrderScreens.started;
import static com.ks.kaishustory.pages.OrderScreens.tapRow;
import static com.ks.kaishustory.pages.OrderScreens.waitNames;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.pages.simple.VipGiftActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** The gift-card shop: its categories, then the cards of one, then giving one. */
@RunWith(RobolectricTestRunner.class)
public class MyLiPinShopActivityTest {

    @Test
    public void aCategoryListsItsCardsAndACardOpensTheGiftPurchase() {
        login(newUser("豆豆妈妈"));
        Activity cards = host();
        cards.startActivity(new Intent(cards, MyLiPinShopActivity.class));
        MyLiPinShopActivity shop = follow(cards, MyLiPinShopActivity.class);
        // Two categories come from the backend, in this order.
        assertEquals(Arrays.asList("故事", "课程"), waitNames(shop.getRecyclerView(), 2));

        tapRow(shop.getRecyclerView(), "课程");
        // Tapping a category starts the screen with more cards, which is followed to get its
        // instance.
        MyLiPinShopMoreActivity more = follow(shop, MyLiPinShopMoreActivity.class);
        assertEquals(Collections.singletonList("亲子英语启蒙"), waitNames(more.getRecyclerView(), 1));
        assertEquals(Collections.singletonList("¥99"), column(more.getRecyclerView(), R.id.tv_price));

        tapRow(more.getRecyclerView(), "亲子英语启蒙");
        Intent gift = started(more);
        assertEquals(VipGiftActivity.class.getName(), gift.getComponent().getClassName());
        // The product passed on is the one tapped: 9101, the ¥99 course listed above.
        assertEquals(9101, ((CommonProductsBean) gift.getParcelableExtra("key_detail_data")).getProductid());
    }
}
