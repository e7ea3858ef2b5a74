/*
 * Robolectric tests of the page that sells a product as a gift. Each test starts logged out, opens
 * the page through its static starter with a product bean, and drives it by clicks. The first test
 * follows the whole flow: the count, a message edited on a separate page and handed back as an
 * activity result, the pay sheet, and the order recorded on the test server. The second checks the
 * count limits and the login redirect. The third checks a product the server will not let be
 * given.
 */
package com.ks.kaishustory.pages.simple;

import static com.ks.kaishustory.pages.PurchaseScreens.follow;
import static com.ks.kaishustory.pages.PurchaseScreens.host;
import static com.ks.kaishustory.pages.PurchaseScreens.login;
import static com.ks.kaishustory.pages.PurchaseScreens.newUser;
import static com.ks.kaishustory.pages.PurchaseScreens.orders;
import static com.ks.kaishustory.pages.PurchaseScreens.started;
import static com.ks.kaishustory.pages.PurchaseScreens.text;
import static com.ks.kaishustory.pages.PurchaseScreens.waitFor;
import static com.ks.kaishustory.pages.PurchaseScreens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.pages.PurchaseScreens;
import com.ks.kaishustory.pages.login.activity.LoginByPhoneActivity;
import com.ks.kaishustory.pages.mylipin.GiftMsgEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class VipGiftActivityTest {

    @Before
    public void setUp() {
        // Logging out first keeps a session from an earlier test out of this one; tests that need
        // a user log in a fresh one.
        PurchaseScreens.logout();
    }

    /** As a product page opens it, with the product it shows. */
    private static VipGiftActivity open(int productId, String name) {
        CommonProductsBean product = new CommonProductsBean(productId);
        product.setProductname(name);
        // The price set here is the one the page shows and multiplies by the count: 19.9 × 2
        // copies gives the 39.8 seen later on the pay sheet and in the order.
        product.setRealityprice(19.9);
        Activity host = host();
        VipGiftActivity.startActivityWithData(host, product);
        return follow(host, VipGiftActivity.class);
    }

    @Test
    public void copiesOfAProductAreOrderedAsAGiftWithTheMessage() {
        // A new user per test keeps orders(user) free of other tests' orders, so get(0) is this
        // test's order.
        String user = newUser();
        login(user);
        VipGiftActivity page = open(9002, "唐诗三百首");
        waitFor(() -> "一起读唐诗吧".equals(text(page, R.id.dest_name_tv)));
        assertEquals("唐诗三百首", text(page, R.id.story_name_tv));
        assertEquals("共6个故事", text(page, R.id.story_count_tv));
        assertEquals("19.9元", text(page, R.id.story_price_tv));
        // One tap on the plus control raises the count from its starting 1 to 2.
        page.findViewById(R.id.add_tv).performClick();
        assertEquals("2", text(page, R.id.num_edittext));

        // the message is edited on its own page
        page.findViewById(R.id.dest_layout).performClick();
        // Robolectric only records the started activity, so the edit page is built from the
        // recorded intent and its result is handed back to the gift page with receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        GiftMsgEditActivity edit = Robolectric.buildActivity(GiftMsgEditActivity.class, request.intent).setup().get();
        assertEquals("一起读唐诗吧", text(edit, R.id.gift_msg_edit));
        ((EditText) edit.findViewById(R.id.gift_msg_edit)).setText("生日快乐");
        edit.findViewById(R.id.gift_msg_done).performClick();
        shadowOf(page).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("生日快乐", text(page, R.id.dest_name_tv));

        page.findViewById(R.id.gift_buy_btn).performClick();
        assertEquals("购买电子礼品卡送朋友", text(page, R.id.paysheet_kb_title));
        assertEquals("39.8元", text(page, R.id.paysheet_kb_price));
        page.findViewById(R.id.paysheet_kb_ensure).performClick();
        // The test environment has no WeChat, so paying stops at this toast, yet the order is
        // already stored on the server, unpaid.
        waitForToast("请先安装微信");
        JSONObject order = orders(user).get(0);
        assertEquals("gift", order.getString("type"));
        assertEquals(2, order.getIntValue("count"));
        assertEquals("39.8", order.getString("price"));
        assertEquals("生日快乐", order.getString("message"));
        assertFalse(order.getBooleanValue("paid"));
        // a gift is not the buyer's own purchase
        assertFalse(order.containsKey("productid"));
    }

    @Test
    public void theCountStaysWithinOneTo999AndPayingNeedsALogin() {
        VipGiftActivity page = open(9002, "唐诗三百首");
        EditText count = (EditText) page.findViewById(R.id.num_edittext);
        // Entering 0 is corrected to 1 and the minus control turns unclickable at that floor; from
        // 998 one plus reaches the ceiling 999 and the plus control turns unclickable.
        count.setText("0");
        assertEquals("1", count.getText().toString());
        assertFalse(page.findViewById(R.id.remove_tv).isClickable());
        count.setText("998");
        page.findViewById(R.id.add_tv).performClick();
        assertEquals("999", count.getText().toString());
        assertFalse(page.findViewById(R.id.add_tv).isClickable());

        // With no login, the buy button starts the phone login page instead of showing the pay
        // sheet.
        page.findViewById(R.id.gift_buy_btn).performClick();
        assertEquals(LoginByPhoneActivity.class.getName(), started(page));
    }

    @Test
    public void aProductThatCannotBeGivenClosesThePage() {
        login(newUser());
        VipGiftActivity page = open(9003, "晚安故事会员版");
        // The server refuses product 9003 as a gift, so the page shows a toast and finishes
        // itself.
        waitForToast("该商品不能赠送");
        assertTrue(page.isFinishing());
    }
}
