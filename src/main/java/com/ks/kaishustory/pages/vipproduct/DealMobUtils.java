package com.ks.kaishustory.pages.vipproduct;

import android.app.Activity;
import android.text.TextUtils;

import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.pages.PayDialogMiffyActivity;
import com.ks.kaishustory.pages.login.activity.LoginByPhoneActivity;
import com.ks.kaishustory.pages.myaddress.ShippingAddressVerifyActivity;
import com.ks.kaishustory.utils.PayUiHelper;
import com.ks.kaishustory.utils.PayUiUtils;
import com.ks.kaishustory.utils.ToastUtil;

/**
 * A product page's buy buttons.
 */
public class DealMobUtils {

    /**
     * The member button: what a membership or a purchase would give (the buy dialog); nothing
     * for a product already bought.
     */
    public static void trialOrBuy(Activity activity, int pageType, boolean isFromBuyedOrder, String buyedIconUrl, CommonProductsBean product) {
        if (activity == null || product == null) {
            return;
        }
        // A product that is already bought never reaches the buy dialog.
        if (product.isAlreadybuyed()) {
            ToastUtil.showMessage("已购买");
            return;
        }
        // pageType 1 labels the source as the micro-course video detail page; any other value
        // labels it as the purchase detail page.
        PayDialogMiffyActivity.startActivityForBuy(activity, product, 0, pageType == 1 ? "微课视频商品详情" : "购买详情页", null, null);
    }

    /**
     * The price button: log in first; a camp that sends teaching aids asks for the address; else
     * the purchase sheet (showSheet), or paying at once with the default way.
     */
    public static void dealBuyClick(Activity activity, int pageType, CommonProductsBean product, boolean showSheet) {
        if (activity == null || product == null) {
            return;
        }
        if (product.isAlreadybuyed()) {
            ToastUtil.showMessage("已购买");
            return;
        }
        // If the user is not logged in, login opens and no payment step runs.
        if (!KaishuApplication.isLogined()) {
            LoginByPhoneActivity.startActivity(activity, 0);
            return;
        }
        // Content type 11 with a named teaching aid asks for a shipping address first. Without
        // aidsName it goes down the normal payment path.
        if (product.getContenttype() == 11 && !TextUtils.isEmpty(product.aidsName)) {
            ShippingAddressVerifyActivity.show(activity, product);
        } else if (showSheet) {
            PayUiUtils.paySelectSheet(activity, product, 0);
        } else {
            PayUiHelper.pay(activity, product, 0, 0);
        }
    }
}
