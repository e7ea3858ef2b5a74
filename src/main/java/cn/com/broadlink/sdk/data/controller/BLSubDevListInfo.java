package cn.com.broadlink.sdk.data.controller;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a gateway's sub-devices and the total count over all pages.
 */
public class BLSubDevListInfo {

    private final List<BLDNADevice> list = new ArrayList<>();

    /**
     * Counts the sub-devices over all pages, so it can be larger than the list's size.
     */
    private int total;

    public BLSubDevListInfo(int total) {
        this.total = total;
    }

    public List<BLDNADevice> a() { return list; }

    public int b() { return total; }
}
