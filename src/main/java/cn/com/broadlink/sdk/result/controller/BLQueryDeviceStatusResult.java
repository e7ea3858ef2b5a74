/*
 * Collects one BLQueryDeviceStatus per queried device; getStatusList returns the live list, empty
 * at first, so callers add to it directly.
 */
package cn.com.broadlink.sdk.result.controller;

import cn.com.broadlink.base.BLBaseResult;

import java.util.ArrayList;
import java.util.List;

public class BLQueryDeviceStatusResult extends BLBaseResult {

    private final List<BLQueryDeviceStatus> statusList = new ArrayList<>();

    public List<BLQueryDeviceStatus> getStatusList() { return statusList; }
}
