/*
 * Robolectric tests drive the VIP product detail page for a freshly created, logged-in user,
 * against the backend reached through PurchaseScreens.server(). Each test opens the page through
 * open(), which starts it from a host activity with only a product id and waits until the detail
 * has filled the centred title. The tests then check the unbought layout, the story tab's audition
 * and locked rows, paying from the balance, the rule that an unpaid order does not count as a
 * purchase, likes, and a bundle's child products. Orders, likes and balance are read back from the
 * server under the user made in setUp.
 */
package com.ks.kaishustory.pages.vipproduct;

import static com.ks.kaishustory.pages.PurchaseScreens.answered;
import static com.ks.kaishustory.pages.PurchaseScreens.follow;
import static com.ks.kaishustory.pages.PurchaseScreens.host;
import static com.ks.kaishustory.pages.PurchaseScreens.login;
import static com.ks.kaishustory.pages.PurchaseScreens.newUser;
import static com.ks.kaishustory.pages.PurchaseScreens.orders;
import static com.ks.kaishustory.pages.PurchaseScreens.rechargePaid;
import static com.ks.kaishustory.pages.PurchaseScreens.rows;
import static com.ks.kaishustory.pages.PurchaseScreens.server;
import static com.ks.kaishustory.pages.PurchaseScreens.text;
import static com.ks.kaishustory.pages.PurchaseScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.pages.MinePages;
import com.ks.kaishustory.pages.PayDialogMiffyActivity;
import com.ks.kaishustory.pages.PurchaseScreens;
import com.ks.kaishustory.storyaudioservice.MusicService;
import com.ks.kaishustory.storyaudioservice.MusicServiceUtil;
import com.ks.kaishustory.storyaudioservice.PlayingControlHelper;
import com.ks.kaishustory.view.NoScrollViewPager;
import com.like.LikeButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class VipProductDetailActivityTest {

    /**
     * Id of the user created for each test, used to look up that user's orders, balance and likes
     * on the server.
     */
    private String user;

    @Before
    public void setUp() {
        // Logging out first keeps a login from an earlier test from carrying over, so the new user
        // starts with no orders, likes or balance.
        PurchaseScreens.logout();
        user = newUser();
        login(user);
    }

    /** As a jump from a banner opens it: only the product's id is known. */
    private static VipProductDetailActivity open(int productId) {
        Activity host = host();
        // The bean is built from the id alone, so every other field shown on the page has to come
        // from the server.
        VipProductDetailActivity.startActivity(host, new CommonProductsBean(productId), null, "banner");
        VipProductDetailActivity page = follow(host, VipProductDetailActivity.class);
        // The centred title is empty until the detail has loaded, so waiting on it keeps later
        // assertions from reading a half-filled page.
        waitFor(() -> !text(page, R.id.tv_title_center).isEmpty());
        return page;
    }

    /** The story tab's rows once the list has come. */
    private static List<View> stories(VipProductDetailActivity page, int count) {
        ((NoScrollViewPager) page.findViewById(R.id.vp)).setCurrentItem(1);
        // The list is read only after the pager has been moved to item 1, the story tab, and the
        // wait is for exactly count rows so that a list still loading is never read.
        RecyclerView list = (RecyclerView) page.findViewById(R.id.product_story_list);
        waitFor(() -> list.getAdapter().getItemCount() == count);
        return rows(list);
    }

    /**
     * Returns a row's state label: "试听" for an audition, "需购买" for a story that must be bought,
     * and empty once the product is bought, as the tests below expect.
     */
    private static String state(View row) {
        return ((TextView) row.findViewById(R.id.product_story_state)).getText().toString();
    }

    @Test
    public void aProductNotBoughtOffersItsAuditionsAndLeadsTheRestToBuying() {
        VipProductDetailActivity page = open(9002);
        assertEquals("唐诗三百首", text(page, R.id.tv_title));
        assertEquals("2万次播放", text(page, R.id.tv_count));
        assertEquals("会员价14.9元", text(page, R.id.tv_buy_state));
        assertEquals("19.9元购买", text(page, R.id.tv_price));
        assertEquals("原价29.9元", text(page, R.id.tv_real_price));
        assertEquals("唐诗启蒙", text(page, R.id.tv_tag1));
        assertEquals("试听", text(page, R.id.tv_listen_tip));
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_bottom_action).getVisibility());
        // the description tab shows the server's page of the product
        assertEquals(server().url() + "h5/product/info?productid=9002",
                shadowOf((WebView) page.findViewById(R.id.product_detail_web)).getLastLoadedUrl());

        // Product 9002 has six stories. Row 0 is an audition and row 2 is locked.
        List<View> rows = stories(page, 6);
        assertEquals("试听", state(rows.get(0)));
        assertEquals("需购买", state(rows.get(2)));
        // an audition plays
        rows.get(0).performClick();
        // Playing an audition also records 9002 as the product the playing story belongs to.
        assertEquals(1121, PlayingControlHelper.getPlayingStory().getStoryid());
        assertEquals(9002, PlayingControlHelper.getBelongProductId());
        // the rest: buy first
        rows.get(2).performClick();
        // A locked row opens the pay dialog instead of playing, and the dialog repeats the page's
        // name, its 19.9 price and its 14.9 member price.
        PayDialogMiffyActivity dialog = follow(page, PayDialogMiffyActivity.class);
        assertEquals("唐诗三百首", text(dialog, R.id.pay_dialog_name));
        assertEquals("价格 19.9元", text(dialog, R.id.pay_dialog_price));
        assertEquals("会员价 14.9元", text(dialog, R.id.pay_dialog_vip_price));

        // share
        page.findViewById(R.id.title_share).performClick();
        assertEquals("分享到", shadowOf((android.app.Dialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void aCoursesAuditionVideoLessonPlaysForItsLength() {
        // The music service is created here so that the audition has a player to report a
        // duration, and it is destroyed in finally so that it does not outlive the test.
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class).create();
        try {
            List<View> rows = stories(open(9101), 3);
            assertEquals("试听", state(rows.get(0)));
            rows.get(0).performClick();
            // The duration stays 0 until the player has prepared the lesson, so it is waited for
            // before it is read.
            MinePages.waitFor(() -> MusicServiceUtil.getDuration() > 0);
            // 第1课 Hello: 300 s, served at 200 bytes a second
            assertEquals(7, MusicServiceUtil.getDuration() / 1000);
        } finally {
            service.destroy();
        }
    }

    @Test
    public void buyingFromTheBalanceUnlocksTheStories() {
        // The balance is topped up to 30 first, which covers the 19.9 price, so the balance
        // payment below can succeed.
        rechargePaid(user, "30");
        VipProductDetailActivity page = open(9002);
        page.findViewById(R.id.tv_buy_state).performClick();
        PayDialogMiffyActivity dialog = follow(page, PayDialogMiffyActivity.class);
        // The request count is taken before the buy button is pressed, so answered can wait on the
        // requests that the button sends.
        int sheet = server().requests().size();
        dialog.findViewById(R.id.pay_dialog_buy).performClick();
        answered(sheet, 2);
        int before = server().requests().size();
        // Choosing the balance icon is what pays. The page then reads its story list again, which
        // the wait below detects.
        dialog.findViewById(R.id.pay_paysheet_icon_kb).performClick();

        // the server took it from the balance: the page turns to the stories (read again), all to be played
        waitFor(() -> server().requests().subList(before, server().requests().size()).contains("GET /productservice/product/detaillist"));
        answered(server().requests().size(), 0);
        // The bottom purchase bar is gone once the product counts as bought.
        assertEquals(View.GONE, page.findViewById(R.id.layout_bottom_action).getVisibility());
        assertTrue(orders(user).get(1).getBooleanValue("paid"));
        assertTrue(dialog.isFinishing());
        // After the purchase the page switches itself to the story tab, item 1.
        assertEquals(1, ((NoScrollViewPager) page.findViewById(R.id.vp)).getCurrentItem());
        RecyclerView list = (RecyclerView) page.findViewById(R.id.product_story_list);
        // The formerly locked row 2 now has no state label, and clicking it plays story 1123
        // instead of opening the pay dialog.
        assertEquals("", state(rows(list).get(2)));
        rows(list).get(2).performClick();
        assertEquals(1123, PlayingControlHelper.getPlayingStory().getStoryid());
    }

    @Test
    public void aProductIsOnlyBoughtWhenItsOrderIsPaid() {
        VipProductDetailActivity page = open(9003);
        // the first order stays unpaid: the page still sells it
        page.findViewById(R.id.tv_buy_state).performClick();
        PayDialogMiffyActivity dialog = follow(page, PayDialogMiffyActivity.class);
        dialog.findViewById(R.id.pay_dialog_buy).performClick();
        // Confirming the pay sheet creates an order, but it is left unpaid. A page opened again
        // still shows the purchase bar.
        dialog.findViewById(R.id.paysheet_kb_ensure).performClick();
        waitFor(() -> !orders(user).isEmpty());
        assertFalse(orders(user).get(0).getBooleanValue("paid"));
        assertEquals(View.VISIBLE, open(9003).findViewById(R.id.layout_bottom_action).getVisibility());

        // Once the server marks that order paid, a newly opened page hides the purchase bar, so
        // purchase is judged by the paid flag and not by the order existing.
        server().markOrderPaid(orders(user).get(0).getString("orderid"));
        VipProductDetailActivity again = open(9003);
        assertEquals(View.GONE, again.findViewById(R.id.layout_bottom_action).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_title_center).getVisibility());
    }

    @Test
    public void likingKeepsTheProductInTheUsersLikes() {
        VipProductDetailActivity page = open(9002);
        // The set is read once and checked after each click, so it has to reflect the server's
        // likes as they change.
        Set<Object> likes = server().state.collection(user, "like_product");
        LikeButton like = (LikeButton) page.findViewById(R.id.star_button);
        int before = server().requests().size();
        like.performClick();
        // Each toggle waits for two requests to be answered before the server's set is checked:
        // 9002 is added, then removed.
        answered(before, 2);
        assertTrue(likes.contains(9002));
        assertTrue(like.isLiked());
        before = server().requests().size();
        like.performClick();
        answered(before, 2);
        assertTrue(likes.isEmpty());

        // without a login the heart goes back and nothing is sent
        PurchaseScreens.logout();
        // After logout the heart does not stay liked after the click.
        like.performClick();
        assertFalse(like.isLiked());
    }

    @Test
    public void aBundleListsItsProductsAndOpensThem() {
        VipProductDetailActivity page = open(9001);
        // The child product list becomes visible only after product 9001's children have loaded,
        // so the test waits for it.
        waitFor(() -> page.findViewById(R.id.ll_childproduct_list).getVisibility() == View.VISIBLE);
        assertEquals("2个专辑, 共7个故事", text(page, R.id.tv_childproduct_count));
        List<View> children = rows((RecyclerView) page.findViewById(R.id.rv_list_by_horizontal));
        assertEquals("晚安故事会员版", ((TextView) children.get(1).findViewById(R.id.wrap_product_name)).getText().toString());
        children.get(1).performClick();
        // Clicking the second child starts another detail page, and that page's "key_detail_data"
        // extra carries product 9003.
        assertEquals(9003, ((CommonProductsBean) shadowOf(page).getNextStartedActivity()
                .getParcelableExtra("key_detail_data")).getProductid());
    }
}
