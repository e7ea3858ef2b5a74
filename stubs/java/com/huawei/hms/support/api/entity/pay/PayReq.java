/*
 * Billing stand-in for Huawei pay (HMS pay request entity): the stand-in agent answers unpaid.
 */
package com.huawei.hms.support.api.entity.pay;

/**
 * A payment request: the order, its amount and the merchant's signature.
 */
public class PayReq {
    public String productName;
    public String productDesc;
    public String merchantId;
    public String applicationID;
    public String amount;
    public String requestId;
    public String sign;
}
