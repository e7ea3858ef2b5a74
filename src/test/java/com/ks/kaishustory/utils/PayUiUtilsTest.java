/*
 * Exercises the PayUiUtils purchase sheet against the server that PurchaseScreens runs. It covers
 * member and regular prices, coupon choice, paying from the kb balance, the login step when nobody
 * is logged in, and the pay ways an H5 page allows. Each test logs in a user (or none), opens a
 * host page and opens the sheet with sheet, which waits for the balance and coupon queries to be
 * answered. It then clicks views and checks texts, started activities, toasts and the orders the
 * server recorded. A confirmed payment arrives as a PayOkEvent on the bus and is collected in
 * paid.
 */
package com.ks.kaishustory.utils;

import static com.ks.kaishustory.pages.PurchaseScreens.answered;
import static com.ks.kaishustory.pages.PurchaseScreens.host;
import static com.ks.kaishustory.pages.PurchaseScreens.login;
import static com.ks.kaishustory.pages.PurchaseScreens.newUser;
import static com.ks.kaishustory.pages.PurchaseScreens.orders;
import static com.ks.kaishustory.pages.PurchaseScreens.rechargePaid;
import static com.ks.kaishustory.pages.PurchaseScreens.server;
import static com.ks.kaishustory.pages.PurchaseScreens.started;
import static com.ks.kaishustory.pages.PurchaseScreens.text;
import static com.ks.kaishustory.pages.PurchaseScreens.waitFor;
import static com.ks.kaishustory.pages.PurchaseScreens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.event.PayOkEvent;
import com.ks.kaishustory.pages.PurchaseScreens;
import com.ks.kaishustory.pages.login.activity.LoginByPhoneActivity;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayUiUtilsTest {

    /**
     * Filled by onEvent from the bus; if it is still empty at the end, no payment was confirmed.
     */
    private final List<PayOkEvent> paid = new ArrayList<>();

    @Subscribe
    public void onEvent(PayOkEvent event) {
        paid.add(event);
    }

    @Before
    public void setUp() {
        // Logs out first so no user carries over from another test; each test logs in itself.
        PurchaseScreens.logout();
        BusProvider.getInstance().register(this);
    }

    @After
    public void tearDown() {
        BusProvider.getInstance().unregister(this);
    }

    /** As the product pages hold the products of the stand-in's catalogue. */
    static CommonProductsBean poems() {
        // Non-members see the reality price of 19.9 and members the vip price of 14.9. The 5 yuan
        // gap between them is what the member hint quotes, and id 9002 is what the orders are
        // checked against.
        CommonProductsBean p = new CommonProductsBean(9002);
        p.setProductname("唐诗三百首");
        p.setContenttype(3);
        p.setRealityprice(19.9);
        p.setShowprice(29.9);
        p.setVipPrice(14.9);
        p.setVipLabelType(2);
        return p;
    }

    static CommonProductsBean goodNight() {
        // 9.9 with no vip price set, which a recharge of 10 is enough to cover.
        CommonProductsBean p = new CommonProductsBean(9003);
        p.setProductname("晚安故事会员版");
        p.setContenttype(2);
        p.setRealityprice(9.9);
        p.setShowprice(9.9);
        p.setVipLabelType(3);
        return p;
    }

    private static int visibility(Activity page, int id) {
        return page.findViewById(id).getVisibility();
    }

    /** Opens the purchase sheet and waits for its two queries (balance, coupons) to be answered. */
    private static void sheet(Activity page, CommonProductsBean product) {
        // Counting the requests before opening lets answered wait for exactly the two queries this
        // sheet makes.
        int before = server().requests().size();
        PayUiUtils.paySelectSheet(page, product, 0);
        answered(before, 2);
    }

    @Test
    public void aMemberPaysTheMemberPriceLessTheCouponChosen() {
        // The membership is granted before the login, so the login already sees the user as a
        // member.
        server().grantVip("10001", 30);
        login("10001");
        Activity page = host();
        sheet(page, poems());
        assertEquals("唐诗三百首", text(page, R.id.paysheet_kb_title));
        assertEquals("14.9元", text(page, R.id.paysheet_kb_price));
        assertEquals("确认付款 14.9元", text(page, R.id.paysheet_kb_ensure));
        assertEquals("开通会员，立省5元", text(page, R.id.tv_member_hint_content));

        // the coupons the server gives for this product: "none" first, then the 5 yuan one
        page.findViewById(R.id.paysheet_kb_ll).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewGroup rows = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
        // Three rows: "none" and two more, with the 5 yuan coupon at index 2. Choosing it shows
        // -5.0 and takes 14.9 down to 9.9.
        assertEquals(3, rows.getChildCount());
        assertEquals("5元优惠券", ((TextView) rows.getChildAt(2)).getText().toString());
        rows.getChildAt(2).performClick();
        assertEquals("-5.0", text(page, R.id.paysheet_kb_coupon_name));
        assertEquals("确认支付  9.9元", text(page, R.id.paysheet_deductionKB));

        // paying makes the order at the server's price; WeChat is not on this device
        page.findViewById(R.id.paysheet_kb_ensure).performClick();
        // Payment stops at this toast because the needed app is missing, but the order has already
        // been created. It carries coupon 501 and price 9.9, stays unpaid, and no PayOkEvent is
        // posted.
        waitForToast("请先安装微信");
        List<JSONObject> orders = orders("10001");
        JSONObject order = orders.get(orders.size() - 1);
        assertEquals(9002, order.getIntValue("productid"));
        assertEquals(501, order.getIntValue("couponid"));
        assertEquals("9.9", order.getString("price"));
        assertFalse(order.getBooleanValue("paid"));
        assertTrue(paid.isEmpty());
    }

    @Test
    public void theBalancePaysOnlyWhatItCovers() {
        String user = newUser();
        login(user);
        Activity page = host();
        // nothing recharged: no balance to pay with
        sheet(page, goodNight());
        assertEquals(View.GONE, visibility(page, R.id.pay_paysheet_icon_kb));
        page.findViewById(R.id.paysheet_close).performClick();

        // After a paid recharge of 10, the sheet shows the balance option again.
        rechargePaid(user, "10");
        page = host();
        sheet(page, poems());
        // shown while there is a balance, even one short of the price: the server refuses it
        assertEquals(View.VISIBLE, visibility(page, R.id.pay_paysheet_icon_kb));
        page.findViewById(R.id.pay_paysheet_icon_kb).performClick();
        waitForToast("K币余额不足");
        // The order list counts the recharge first. Index 1 is the refused 19.9 order, because 10
        // doesn't cover it; index 2 below is the 9.9 order, which the balance does cover.
        assertFalse(orders(user).get(1).getBooleanValue("paid"));

        page = host();
        sheet(page, goodNight());
        page.findViewById(R.id.pay_paysheet_icon_kb).performClick();
        waitFor(() -> !paid.isEmpty());
        assertEquals(9003, (int) paid.get(0).productids.get(0));
        JSONObject order = orders(user).get(2);
        assertTrue(order.getBooleanValue("paid"));
        assertEquals("4", order.getString("channel"));
    }

    @Test
    public void withoutALoginPayingOpensTheLoginFirst() {
        Activity page = host();
        // Without a login the sheet is opened directly rather than through sheet, and it shows the
        // regular price of 19.9.
        PayUiUtils.paySelectSheet(page, poems(), 0);
        assertEquals("19.9元", text(page, R.id.paysheet_kb_price));
        int requests = server().requests().size();
        page.findViewById(R.id.pay_paysheet_icon_alipay).performClick();
        assertEquals(LoginByPhoneActivity.class.getName(), started(page));
        // Checks every request made after the click: none of them creates an order before the
        // login.
        for (String request : server().requests().subList(requests, server().requests().size())) {
            assertFalse(request.startsWith("POST /orderservice"));
        }
    }

    @Test
    public void theH5SheetOffersOnlyThePayWaysItIsGiven() {
        login(newUser());
        Activity page = host();
        // The ways string names alipay and kb, so the wx and huawei icons are hidden. The coupon
        // row is hidden in this sheet as well.
        PayUiUtils.paySelectSheetForH5(page, poems(), "alipay,kb", 0);
        assertEquals(View.GONE, visibility(page, R.id.pay_paysheet_icon_wx));
        assertEquals(View.VISIBLE, visibility(page, R.id.pay_paysheet_icon_alipay));
        assertEquals(View.VISIBLE, visibility(page, R.id.pay_paysheet_icon_text_alipay_select));
        assertEquals(View.GONE, visibility(page, R.id.pay_paysheet_icon_huawei));
        assertEquals(View.VISIBLE, visibility(page, R.id.pay_paysheet_icon_kb));
        assertEquals(View.GONE, visibility(page, R.id.paysheet_kb_ll));
    }
}
