/*
 * Wraps one BLSubDevListInfo page of a gateway's sub-devices in a base result; a() returns what
 * setData stored, null before that.
 */
package cn.com.broadlink.sdk.result.controller;

import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.sdk.data.controller.BLSubDevListInfo;

public class BLSubDevListResult extends BLBaseResult {

    private BLSubDevListInfo data;

    public void setData(BLSubDevListInfo data) { this.data = data; }

    public BLSubDevListInfo a() { return data; }
}
