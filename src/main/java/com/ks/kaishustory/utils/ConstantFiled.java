package com.ks.kaishustory.utils;

/**
 * 支付渠道 and the payment apps' ids.
 */
public class ConstantFiled {

    /** 微信支付 */
    public static final int WX_CHARGE_PAY_WENXIN = 1;
    /** 支付宝 */
    public static final int WX_CHARGE_PAY_ALIPAY = 2;
    /** 华为支付 */
    public static final int WX_CHARGE_PAY_HW = 3;
    /** K币余额 */
    public static final int WX_CHARGE_PAY_KB = 4;

    /** The app's id at WeChat (its open platform). */
    public static final String WX_APP_ID = "wx5fa0b8a3c0d1e2f3";
}
