package cn.com.broadlink.sdk.result.controller;

import cn.com.broadlink.base.BLBaseResult;

/**
 * The answer of a sub-device operation, with the gateway's scan status where it reports one.
 */
public class BLSubdevResult extends BLBaseResult {

    /**
     * Stays 0 unless set, which is the same value an unreported status gives.
     */
    private int subdevStatus;

    public void setSubdevStatus(int subdevStatus) { this.subdevStatus = subdevStatus; }
}
