package cn.com.broadlink.sdk.result.controller;

import cn.com.broadlink.base.BLBaseResult;

/**
 * The device that Wi-Fi configuration reached: its did and its LAN address.
 */
public class BLDeviceConfigResult extends BLBaseResult {

    private String did;

    private String devaddr;

    public void setDid(String did) { this.did = did; }

    public void setDevaddr(String devaddr) { this.devaddr = devaddr; }

    /**
     * The letters differ from BLAPConfigResult: here a() returns the LAN address and e() the did.
     */
    public String a() { return devaddr; }

    public String e() { return did; }
}
