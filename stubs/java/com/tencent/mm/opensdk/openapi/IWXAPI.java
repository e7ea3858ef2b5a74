/*
 * Billing stand-in for the WeChat open SDK (com.tencent.mm.opensdk): it answers unpaid. This is a
 * stand-in, not the SDK: nothing is sent to WeChat.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** Whether the WeChat app is on the device. */
    boolean isWXAppInstalled();

    /** Hands the request to WeChat; false when it was not handed on. */
    boolean sendReq(BaseReq req);
}
