/*
 * Builds the paid-products screen directly and waits for twelve named rows from the backend. It
 * then checks the first name, that some row shows a play-count text and that the banner is
 * visible. Finally it taps one product by name and checks that the product detail screen was the
 * one started.
 */
package com.ks.kaishustory.pages.simple;

import static com.ks.kaishustory.pages.BrowseScreens.started;
import static com.ks.kaishustory.pages.BrowseScreens.tapRow;
import static com.ks.kaishustory.pages.BrowseScreens.texts;
import static com.ks.kaishustory.pages.BrowseScreens.waitNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ks.kaishustory.R;
import com.ks.kaishustory.pages.vipproduct.VipProductDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AllVipProductActivityTest {

    @Test
    public void paidProductsListWithTheirBannersAndOpenTheProduct() {
        AllVipProductActivity page = Robolectric.buildActivity(AllVipProductActivity.class).setup().get();
        List<String> names = waitNames(page.getRecyclerView(), 12);
        assertEquals(12, names.size());
        assertEquals("唐诗三百首", names.get(0));
        assertTrue(texts(page.getRecyclerView()).contains("2万次播放"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.convenientBanner).getVisibility());

        tapRow(page.getRecyclerView(), "晚安故事会员版");
        assertEquals(VipProductDetailActivity.class.getName(), started(page));
    }
}
