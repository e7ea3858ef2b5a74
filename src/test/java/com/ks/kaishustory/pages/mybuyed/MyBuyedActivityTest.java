/*
 * Robolectric tests of the bought-items screen. It has two tabs, stories and courses, whose counts
 * come from the user's paid orders; a story row opens MyBuyDetail; the top menu leads to the
 * orders while an overlay darkens the screen; and the screen opens on the course tab when only
 * courses were bought or when the open type asks for it. Each test makes a new user and places its
 * orders before login, so the counts depend on that test alone. The list helper finds a tab's
 * fragment by exact class and reads its RecyclerView.
 */
package com.ks.kaishustory.pages.mybuyed;

import static com.ks.kaishustory.pages.OrderScreens.follow;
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
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** What the user bought: stories and courses in two tabs, and the way to the orders. */
@RunWith(RobolectricTestRunner.class)
public class MyBuyedActivityTest {

    /**
     * Matching uses the exact class, so a subclass does not match. Each match is cast to
     * BuyedStoryFragment, so BuyedWeikeFragment has to be one for the course tab's cast to hold.
     * An AssertionError is thrown when no fragment of that class is attached.
     */
    private static RecyclerView list(MyBuyedActivity page, Class<? extends Fragment> tab) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == tab) {
                return ((BuyedStoryFragment) f).getRecyclerView();
            }
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    @Test
    public void boughtStoriesAndCoursesWithTheirCountsAndAStoryOpensItsList() {
        String user = newUser("豆豆妈妈");
        // Four orders: 9002 and 9003 end up on the story tab, 9101 on the course tab, and the
        // unpaid 9102 is not counted, which gives 故事 2 and 课程 1.
        productOrder(user, 9002, "19.9", true, 0);
        productOrder(user, 9003, "9.9", true, 0);
        productOrder(user, 9101, "99", true, 0);
        productOrder(user, 9102, "69", false, 0);
        login(user);

        // as the mine tab opens it
        Activity mine = host();
        CommonUtils.startActivity(MyBuyedActivity.class, mine);
        MyBuyedActivity page = follow(mine, MyBuyedActivity.class);
        waitFor(() -> texts(page.findViewById(R.id.tabs)).equals(Arrays.asList("故事 2", "课程 1")));
        // With stories bought, the pager starts on tab 0.
        assertEquals(0, ((ViewPager) page.findViewById(R.id.vp)).getCurrentItem());
        assertEquals(Arrays.asList("晚安故事会员版", "唐诗三百首"), waitNames(list(page, BuyedStoryFragment.class), 2));
        assertEquals(Collections.singletonList("亲子英语启蒙"), waitNames(list(page, BuyedWeikeFragment.class), 1));

        tapRow(list(page, BuyedStoryFragment.class), "唐诗三百首");
        // The tapped row's product is passed in the extra product_data and has id 9002.
        Intent detail = started(page);
        assertEquals(MyBuyDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(9002, ((CommonProductsBean) detail.getParcelableExtra("product_data")).getProductid());
    }

    @Test
    public void theMenuLeadsToTheOrdersWhileTheOverlayDarkens() {
        login(newUser("豆豆爸爸"));
        Activity mine = host();
        CommonUtils.startActivity(MyBuyedActivity.class, mine);
        MyBuyedActivity page = follow(mine, MyBuyedActivity.class);

        // top_next opens a popup menu and shows the zhezhao_view overlay. Tapping the menu's first
        // item, 我的订单, opens MyOrderActivity and hides the overlay again.
        page.findViewById(R.id.top_next).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.zhezhao_view).getVisibility());
        // The popup is taken as the latest popup window from the application's shadow. Its content
        // view is treated as a ViewGroup whose first child is the orders item.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView orders = (TextView) ((android.view.ViewGroup) menu.getContentView()).getChildAt(0);
        assertEquals("我的订单", orders.getText().toString());
        orders.performClick();
        assertEquals(MyOrderActivity.class.getName(), started(page).getComponent().getClassName());
        assertEquals(View.GONE, page.findViewById(R.id.zhezhao_view).getVisibility());
    }

    @Test
    public void onlyCoursesBoughtOpensOnTheCourseTabAsACourseOpenTypeDoes() {
        String user = newUser("小明");
        productOrder(user, 9101, "99", true, 0);
        login(user);

        Activity mine = host();
        CommonUtils.startActivity(MyBuyedActivity.class, mine);
        MyBuyedActivity page = follow(mine, MyBuyedActivity.class);
        waitFor(() -> texts(page.findViewById(R.id.tabs)).equals(Arrays.asList("故事 0", "课程 1")));
        // With no stories bought, the pager opens on the course tab, index 1, and the story tab
        // shows its empty text.
        assertEquals(1, ((ViewPager) page.findViewById(R.id.vp)).getCurrentItem());
        RecyclerView stories = list(page, BuyedStoryFragment.class);
        waitFor(() -> {
            rows(stories);
            return texts(stories).contains("还没有购买过故事哦~");
        });

        // The open type product_mmwk also starts the screen on the course tab, without depending
        // on what was bought.
        MyBuyedActivity.startActivityWithOpenType(mine, "product_mmwk");
        MyBuyedActivity course = follow(mine, MyBuyedActivity.class);
        assertEquals(1, ((ViewPager) course.findViewById(R.id.vp)).getCurrentItem());
    }
}
