/*
 * Billing stand-in for Huawei pay (HMS pay result): the stand-in agent answers unpaid.
 */
package com.huawei.hms.support.api.pay;

/**
 * What a payment came to.
 */
public class PayResultInfo {
    public int returnCode;
    public String errMsg;
    public String orderID;
    public String requestId;
}
