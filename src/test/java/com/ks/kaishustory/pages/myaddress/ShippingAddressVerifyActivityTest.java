/*
 * Robolectric test of the address step before paying for a camp that sends teaching aids. The
 * first visit asks for an address and rejects incomplete fields one by one; saving a full address
 * leads to the purchase sheet and to an order that carries it; the next visit shows the saved
 * address for confirmation. setUp logs out and logs in a fresh user, so no address is saved when
 * the test starts. open builds the same camp each time and, through answered, waits for one server
 * answer counted from the requests logged before the screen starts.
 */
package com.ks.kaishustory.pages.myaddress;

import static com.ks.kaishustory.pages.PurchaseScreens.answered;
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
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.pages.PurchaseScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShippingAddressVerifyActivityTest {

    private String user;

    @Before
    public void setUp() {
        PurchaseScreens.logout();
        user = newUser();
        login(user);
    }

    /** As a camp's page opens it for a camp that sends teaching aids. */
    private static ShippingAddressVerifyActivity open() {
        // Product 9201 costs 199, and its aidsName is what the info line reports as included.
        CommonProductsBean camp = new CommonProductsBean(9201);
        camp.setProductname("21天英语绘本训练营");
        camp.setContenttype(11);
        camp.setRealityprice(199);
        camp.aidsName = "英语绘本6册";
        camp.campId = 301;
        Activity host = host();
        // Taking the request count before the start lets answered(before, 1) wait for one answer
        // after that point, however many earlier requests are logged.
        int before = server().requests().size();
        ShippingAddressVerifyActivity.show(host, camp);
        ShippingAddressVerifyActivity page = follow(host, ShippingAddressVerifyActivity.class);
        answered(before, 1);
        return page;
    }

    private static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /**
     * The toast is read at once, without a wait, because these validation failures show their
     * toast without a server call.
     */
    private static void makeSure(Activity page, String toast) {
        page.findViewById(R.id.tv_make_sure).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAddressIsAskedForOnceAndTheCampIsPaidWithIt() {
        ShippingAddressVerifyActivity page = open();
        assertEquals("本课程包含英语绘本6册", text(page, R.id.tv_commodity_info));
        // Each makeSure call checks one field in turn: the receiver is empty, then the mobile
        // number, then the region.
        makeSure(page, "请填写收货人");
        type(page, R.id.address_edit_receiver, "张三");
        // Ten digits fail the phone check, and the eleven digits typed next pass it.
        type(page, R.id.address_edit_mobile, "1380013800");
        makeSure(page, "请填写正确的手机号");
        type(page, R.id.address_edit_mobile, "13800138000");
        // A two-word region, province and city, lacks the district, so it is rejected until a
        // third word is added.
        type(page, R.id.address_edit_region, "浙江 杭州");
        makeSure(page, "请填写所在地区（省 市 区）");
        type(page, R.id.address_edit_region, "浙江 杭州 西湖区");
        type(page, R.id.address_edit_detail, "文三路1号");
        // With every field valid, the tap saves the address, so no toast is read here.
        page.findViewById(R.id.tv_make_sure).performClick();

        // saved, then the purchase sheet; the order goes to the saved address
        waitFor(() -> page.findViewById(R.id.paysheet_kb_title) != null);
        assertEquals("21天英语绘本训练营", text(page, R.id.paysheet_kb_title));
        assertEquals("199元", text(page, R.id.paysheet_kb_price));
        // Alipay cannot complete here, so the order stays unpaid but still holds the saved
        // receiver.
        page.findViewById(R.id.pay_paysheet_icon_alipay).performClick();
        waitForToast("支付未完成");
        JSONObject order = orders(user).get(0);
        assertEquals("张三", order.getJSONObject("address").getString("receiver"));
        assertFalse(order.getBooleanValue("paid"));

        // the next time the address is there to confirm
        ShippingAddressVerifyActivity again = open();
        // This time the confirmation view is shown and the edit fields are absent. The receiver
        // line joins name and phone with two spaces, and the detail line joins the region words
        // and the street with no spaces.
        waitFor(() -> again.findViewById(R.id.address_verify_receiver) != null);
        assertEquals("张三  13800138000", text(again, R.id.address_verify_receiver));
        assertEquals("浙江杭州西湖区文三路1号", text(again, R.id.address_verify_detail));
        assertNull(again.findViewById(R.id.address_edit_receiver));
        // Confirming goes straight to the purchase sheet at the same price.
        again.findViewById(R.id.tv_make_sure).performClick();
        assertEquals("199元", text(again, R.id.paysheet_kb_price));
    }
}
