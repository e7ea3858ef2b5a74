package cn.com.broadlink.sdk.result.controller;

import cn.com.broadlink.base.BLBaseResult;

/**
 * The device that AP-mode configuration reached: its did and pid.
 */
public class BLAPConfigResult extends BLBaseResult {

    private String did;

    private String pid;

    public void setDid(String did) { this.did = did; }

    public void setPid(String pid) { this.pid = pid; }

    /**
     * a() returns the did and e() the pid; both stay null until set.
     */
    public String a() { return did; }

    public String e() { return pid; }
}
