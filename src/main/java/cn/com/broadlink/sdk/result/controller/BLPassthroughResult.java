package cn.com.broadlink.sdk.result.controller;

import cn.com.broadlink.base.BLBaseResult;

/**
 * The raw bytes the device answered to a passthrough.
 */
public class BLPassthroughResult extends BLBaseResult {

    private byte[] data;

    /**
     * The array is kept as given, not copied, so changes to it show here.
     */
    public void setData(byte[] data) { this.data = data; }

    public byte[] a() { return data; }
}
