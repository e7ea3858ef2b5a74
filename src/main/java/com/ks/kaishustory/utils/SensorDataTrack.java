package com.ks.kaishustory.utils;

/**
 * 神策 events. The Sensors analytics SDK is not part of this build, so each event goes to the log.
 */
public class SensorDataTrack {

    /**
     * A payment way was chosen on the purchase sheet.
     */
    public static void pay_all_microcourse_checked(String productType, String payType, int productId) {
        // Arguments are joined with single spaces, so a null argument prints as "null".
        LogUtil.d("sensors pay_all_microcourse_checked " + productType + " " + payType + " " + productId);
    }
}
