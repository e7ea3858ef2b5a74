/*
 * Robolectric test of the video course page for a user who has not bought the course. setUp logs
 * out and logs in a new user, so no earlier purchase applies. The test opens course 9101, checks
 * the header texts and the lessons tab, plays the free try, and opens the pay sheet from a lesson
 * that must be bought, ending on the pay dialog page.
 */
package com.ks.kaishustory.pages.vipproduct;

import static com.ks.kaishustory.pages.PurchaseScreens.follow;
import static com.ks.kaishustory.pages.PurchaseScreens.host;
import static com.ks.kaishustory.pages.PurchaseScreens.login;
import static com.ks.kaishustory.pages.PurchaseScreens.newUser;
import static com.ks.kaishustory.pages.PurchaseScreens.rows;
import static com.ks.kaishustory.pages.PurchaseScreens.text;
import static com.ks.kaishustory.pages.PurchaseScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.pages.PayDialogMiffyActivity;
import com.ks.kaishustory.pages.PurchaseScreens;
import com.ks.kaishustory.view.NoScrollViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoProductDetailActivityTest {

    @Before
    public void setUp() {
        PurchaseScreens.logout();
        login(newUser());
    }

    /**
     * Reads the state label of one lesson row.
     */
    private static String state(View row) {
        return ((TextView) row.findViewById(R.id.product_story_state)).getText().toString();
    }

    @Test
    public void aCourseNotBoughtPlaysItsFreeLessonAndSellsTheRest() {
        Activity host = host();
        VideoProductDetailActivity.startActivity(host, new CommonProductsBean(9101), null, "home");
        VideoProductDetailActivity page = follow(host, VideoProductDetailActivity.class);
        waitFor(() -> "亲子英语启蒙".equals(text(page, R.id.tv_title)));
        assertEquals("1万次播放", text(page, R.id.tv_count));
        assertEquals("会员价79元", text(page, R.id.tv_buy_state));
        assertEquals("99元购买", text(page, R.id.tv_price));
        assertEquals(View.VISIBLE, page.findViewById(R.id.product_try).getVisibility());
        TabLayout tabs = (TabLayout) page.findViewById(R.id.product_tab_layout);
        assertEquals("微课3", tabs.getTabAt(1).getText().toString());

        ((NoScrollViewPager) page.findViewById(R.id.vp)).setCurrentItem(1);
        RecyclerView list = (RecyclerView) page.findViewById(R.id.product_story_list);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        List<View> lessons = rows(list);
        assertEquals("试看", state(lessons.get(0)));
        assertEquals("需购买", state(lessons.get(1)));

        // the free try plays the first lesson in the page's video
        page.findViewById(R.id.product_try).performClick();
        // mWrapper is read directly from the page; after the free try its player is in a playing
        // state.
        assertTrue(page.mWrapper.getVideoView().getVideoPlayer().isInPlayingState());
        // a lesson not bought: buy first
        lessons.get(1).performClick();
        assertEquals("亲子英语启蒙", text(page, R.id.paysheet_kb_title));
        // The buy control leads from the pay sheet on to the pay dialog page.
        page.findViewById(R.id.tv_buy_state).performClick();
        follow(page, PayDialogMiffyActivity.class);
    }
}
