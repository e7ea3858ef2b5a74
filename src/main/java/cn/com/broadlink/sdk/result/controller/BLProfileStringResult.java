package cn.com.broadlink.sdk.result.controller;

import cn.com.broadlink.base.BLBaseResult;

/**
 * The device profile (its parameters and functions), as JSON text.
 */
public class BLProfileStringResult extends BLBaseResult {

    /**
     * Kept as text; nothing here parses it or checks that it is JSON.
     */
    private String profile;

    public void setProfile(String profile) { this.profile = profile; }

    public String a() { return profile; }
}
