/*
 * Carries the access points a device in AP mode reports; a() returns the live list, empty at
 * first, filled in place.
 */
package cn.com.broadlink.sdk.data.controller;

import cn.com.broadlink.base.BLBaseResult;

import java.util.ArrayList;
import java.util.List;

public class BLGetAPListResult extends BLBaseResult {

    private List<BLAPInfo> list = new ArrayList<>();

    public List<BLAPInfo> a() { return list; }
}
