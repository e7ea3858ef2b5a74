/*
 * Billing stand-in for the WeChat open SDK (com.tencent.mm.opensdk): it answers unpaid. This is a
 * stand-in, not the SDK: nothing is sent to WeChat.
 */
package com.tencent.mm.opensdk.modelbase;

/**
 * A request to WeChat.
 */
public abstract class BaseReq {
    public String transaction;

    public abstract int getType();

    public abstract boolean checkArgs();
}
