/*
 * Pairs a base result with the BLStdData a standard control answered; a() returns null until
 * setData is called.
 */
package cn.com.broadlink.sdk.result.controller;

import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.sdk.data.controller.BLStdData;

public class BLStdControlResult extends BLBaseResult {

    private BLStdData data;

    public void setData(BLStdData data) { this.data = data; }

    public BLStdData a() { return data; }
}
