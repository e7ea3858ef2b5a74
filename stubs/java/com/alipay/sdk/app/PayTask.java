/*
 * Billing stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app): it answers unpaid. This is a
 * stand-in, not the SDK: there is no Alipay here, so every payment ends as failed ("4000").
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** resultStatus of a payment that was not made. */
    public static final String STATUS_FAILED = "4000";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Pays the signed order string; the answer holds resultStatus ("9000" paid), result and memo.
     * Called off the main thread, as the SDK requires.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        // Always failed, both arguments ignored; the real SDK pays.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", STATUS_FAILED);
        result.put("result", "");
        result.put("memo", "支付宝不可用");
        return result;
    }
}
