package cn.com.broadlink.sdk.result.controller;

import cn.com.broadlink.base.BLBaseResult;

/**
 * The id and key that pairing gets from the device.
 */
public class BLPairResult extends BLBaseResult {

    private int id;

    private String key;

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getKey() { return key; }

    public void setKey(String key) { this.key = key; }

    /**
     * Short names for getId() and getKey(), which read the same two fields.
     */
    public int a() { return getId(); }

    public String e() { return getKey(); }
}
