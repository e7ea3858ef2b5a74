package com.ks.kaishustory.utils;

import android.app.Activity;

import com.ks.kaishustory.bean.CommonProductsBean;

import java.util.Map;

/**
 * 购买电子礼品卡: count copies of the product for friends, with the giver's message, paid as a product
 * is (PayUiHelper); the buyer does not get the product.
 */
public class GiftCardPayUiHelper {

    public static void pay(Activity activity, CommonProductsBean products, int count, String giveBookContent) {
        if (products == null || !PayUiHelper.checkLogin(activity)) {
            return;
        }
        Map<String, String> params = com.ks.kaishustory.request.HttpRequestHelper.params("type", "gift",
                "productid", products.getProductid(), "count", count, "message", giveBookContent);
        PayUiHelper.createAndPay(activity, params, PayUiHelper.defaultPayType(0), null);
    }
}
