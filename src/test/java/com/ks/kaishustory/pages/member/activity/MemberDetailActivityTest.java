/*
 * Robolectric tests of the member detail screen, whose state line and open button follow the
 * membership the server holds for the user, and of the buy and auto-renew screens it leads to.
 * setUp logs out and makes a fresh user for each test. open starts the screen from a host activity
 * and waits until the state text equals the one expected, so every call to it also checks that
 * state. server().grantVip sets a membership for a number of days, which the tests use to reach
 * active, ending and expired states.
 */
package com.ks.kaishustory.pages.member.activity;

import static com.ks.kaishustory.pages.PurchaseScreens.follow;
import static com.ks.kaishustory.pages.PurchaseScreens.host;
import static com.ks.kaishustory.pages.PurchaseScreens.login;
import static com.ks.kaishustory.pages.PurchaseScreens.newUser;
import static com.ks.kaishustory.pages.PurchaseScreens.orders;
import static com.ks.kaishustory.pages.PurchaseScreens.server;
import static com.ks.kaishustory.pages.PurchaseScreens.text;
import static com.ks.kaishustory.pages.PurchaseScreens.waitFor;
import static com.ks.kaishustory.pages.PurchaseScreens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ks.kaishustory.R;
import com.ks.kaishustory.activity.MemberBuyActivity;
import com.ks.kaishustory.pages.PurchaseScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MemberDetailActivityTest {

    /**
     * Id of the fresh user made in setUp, used both for login and for server lookups.
     */
    private String user;

    @Before
    public void setUp() {
        PurchaseScreens.logout();
        user = newUser();
    }

    /** As the home tab's member entry opens it. */
    private static MemberDetailActivity open(String state) {
        Activity host = host();
        host.startActivity(new Intent(host, MemberDetailActivity.class));
        MemberDetailActivity page = follow(host, MemberDetailActivity.class);
        // Passing the expected state into open makes open itself the check of that state.
        waitFor(() -> state.equals(text(page, R.id.member_detail_state)));
        return page;
    }

    @Test
    public void aMembershipIsTheServersToGiveNotTheOrders() {
        login(user);
        MemberDetailActivity page = open("未开通会员");
        assertEquals("开通会员", text(page, R.id.member_detail_open));
        page.findViewById(R.id.member_detail_open).performClick();
        MemberBuyActivity buy = follow(page, MemberBuyActivity.class);
        ViewGroup cards = (ViewGroup) buy.findViewById(R.id.member_buy_cards);
        // The buy screen lists three cards. The first is selected on arrival, which is shown by
        // the trailing ✓.
        waitFor(() -> cards.getChildCount() == 3);
        assertEquals("年卡  218元  ✓", ((TextView) cards.getChildAt(0)).getText().toString());
        // Tapping the second card moves the selection to the monthly card at 25元.
        cards.getChildAt(1).performClick();
        assertEquals("连续包月  25元  ✓", ((TextView) cards.getChildAt(1)).getText().toString());
        // The toast shows that WeChat is missing, so payment never completes. The order is still
        // recorded as a vip order at 25, unpaid.
        buy.findViewById(R.id.member_buy_pay).performClick();
        waitForToast("请先安装微信");
        JSONObject order = orders(user).get(0);
        assertEquals("vip", order.getString("type"));
        assertEquals("25", order.getString("price"));
        assertFalse(order.getBooleanValue("paid"));
        // An unpaid order gives no membership, so reopening still shows 未开通会员.
        assertEquals("未开通会员", text(open("未开通会员"), R.id.member_detail_state));

        // Only the server's grant changes the state. The expected text is built from the vipEnd it
        // stored, formatted as yyyy-MM-dd in the CHINA locale.
        server().grantVip(user, 100);
        String end = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(server().state.user(user).getLongValue("vipEnd")));
        MemberDetailActivity member = open("年卡会员，有效期至" + end);
        assertEquals("续费", text(member, R.id.member_detail_open));
        // An annual member sees 续费 and has no auto-charge entry.
        assertEquals(View.GONE, member.findViewById(R.id.member_detail_auto_charge).getVisibility());
    }

    @Test
    public void anEndingOrEndedMembershipAsksForRenewal() {
        // A grant of 5 days shows 年卡剩余5天. A grant of -2 then leaves the membership expired, so the
        // screen shows 会员已过期 and offers 立即续费.
        server().grantVip(user, 5);
        login(user);
        open("年卡剩余5天");
        server().grantVip(user, -2);
        assertEquals("立即续费", text(open("会员已过期"), R.id.member_detail_open));
    }

    @Test
    public void aMonthlyCardRenewsUntilItIsCancelled() {
        // A cardType of 2 makes the card monthly, shown as 月卡会员. An isMonthly of 0 is the state
        // with auto-renew on, since cancelling it changes the value to 1.
        server().state.user(user).put("cardType", 2);
        server().state.user(user).put("isMonthly", 0);
        server().grantVip(user, 20);
        login(user);
        MemberDetailActivity page = open("月卡会员，有效期至" + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                .format(new Date(server().state.user(user).getLongValue("vipEnd"))));
        page.findViewById(R.id.member_detail_auto_charge).performClick();
        ManageAutoChargeActivity manage = follow(page, ManageAutoChargeActivity.class);
        // While auto-renew is on, the action offers to cancel it. After cancelling, the state
        // reads 未开通自动续费 and the action offers 开通连续包月 instead.
        assertEquals("取消自动续费", text(manage, R.id.auto_charge_action));
        manage.findViewById(R.id.auto_charge_action).performClick();
        waitFor(() -> "未开通自动续费".equals(text(manage, R.id.auto_charge_state)));
        assertEquals(1, server().state.user(user).getIntValue("isMonthly"));
        assertEquals("开通连续包月", text(manage, R.id.auto_charge_action));
    }
}
