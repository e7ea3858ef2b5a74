/*
 * Billing stand-in for the WeChat open SDK (com.tencent.mm.opensdk): it answers unpaid. This is a
 * stand-in, not the SDK: nothing is sent to WeChat.
 */
package com.tencent.mm.opensdk.modelpay;

import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * A payment request: the prepaid order the server made, signed.
 */
public class PayReq extends BaseReq {
    public static final int COMMAND_PAY_BY_WX = 5;

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;

    @Override
    public int getType() {
        return COMMAND_PAY_BY_WX;
    }

    @Override
    public boolean checkArgs() {
        // Empty partnerId or sign pass here; WeChat rejects them.
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(prepayId) && !TextUtils.isEmpty(nonceStr)
                && !TextUtils.isEmpty(timeStamp) && !TextUtils.isEmpty(packageValue);
    }
}
