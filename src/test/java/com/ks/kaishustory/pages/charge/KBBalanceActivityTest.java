/*
 * Checks the K-coin recharge page for a new user created and logged in before each test. open
 * starts the page from the host and waits until the first plan's label appears, which means the
 * plans have loaded. One test follows a plan through the pay sheet to an unpaid recharge order and
 * sees it credited only after the server marks it paid. The other tries the custom amount box with
 * an empty amount, one too large and one with too many decimals.
 */
package com.ks.kaishustory.pages.charge;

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
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.ks.kaishustory.R;
import com.ks.kaishustory.pages.PurchaseScreens;
import com.ks.kaishustory.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KBBalanceActivityTest {

    private String user;

    @Before
    public void setUp() {
        // Logging out and making a new user each time starts balance and orders empty, so
        // orders(user).get(0) is this test's order.
        PurchaseScreens.logout();
        user = newUser();
        login(user);
    }

    /** As the mine tab opens it. */
    private KBBalanceActivity open() {
        Activity host = host();
        CommonUtils.startActivity(KBBalanceActivity.class, host);
        KBBalanceActivity page = follow(host, KBBalanceActivity.class);
        // The plan labels come from the server; waiting on the first one means later reads see
        // loaded labels.
        waitFor(() -> "6K币".equals(text(page, R.id.cz_kb1)));
        return page;
    }

    @Test
    public void aRechargeCountsOnlyOnceTheServerHasItPaid() {
        KBBalanceActivity page = open();
        assertEquals("128K币", text(page, R.id.cz_kb5));
        // Five plans are shown; the sixth plan's container is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.cz_k6_all).getVisibility());
        waitFor(() -> "0".equals(text(page, R.id.current_kb_count)));

        // a plan opens the recharge sheet; the balance cannot pay a recharge
        page.findViewById(R.id.cz_kb_btn2).performClick();
        assertEquals("18元", text(page, R.id.pay_paysheet_price));
        // The K-coin pay option is hidden on the sheet.
        assertEquals(View.GONE, page.findViewById(R.id.pay_paysheet_icon_kb).getVisibility());
        page.findViewById(R.id.pay_paysheet_icon_alipay).performClick();
        // Alipay cannot finish here, so the toast reports an unfinished payment while the order
        // already exists, unpaid.
        waitForToast("支付未完成");
        JSONObject order = orders(user).get(0);
        assertEquals("recharge", order.getString("type"));
        assertEquals("18", order.getString("price"));
        assertFalse(order.getBooleanValue("paid"));

        // paid (by the test's own call): a refresh shows the K coins
        server().markOrderPaid(order.getString("orderid"));
        // onRefresh reads the balance again; the 18 yuan plan credits 18 coins.
        page.onRefresh();
        waitFor(() -> "18".equals(text(page, R.id.current_kb_count)));
    }

    @Test
    public void anAmountOfOneCentTo9999GetsTheSheet() {
        KBBalanceActivity page = open();
        EditText custom = (EditText) page.findViewById(R.id.cz_kbcustom);
        // An empty amount gives a toast and no sheet.
        page.findViewById(R.id.pay_btn_ok).performClick();
        assertEquals("充值金额不能为空", ShadowToast.getTextOfLatestToast());
        // 10000 is beyond the range in the test's name, so no sheet opens and its price view is
        // absent.
        custom.setText("10000");
        page.findViewById(R.id.pay_btn_ok).performClick();
        assertNull(page.findViewById(R.id.pay_paysheet_price));
        // Three decimals are rounded to two on the sheet: 12.345 shows as 12.35元.
        custom.setText("12.345");
        page.findViewById(R.id.pay_btn_ok).performClick();
        assertEquals("12.35元", text(page, R.id.pay_paysheet_price));
    }
}
