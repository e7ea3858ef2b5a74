/*
 * Callback contract for BLE device discovery: implementations are told of each device as it is
 * found, of the complete list at the end, and, through the deprecated method, of a failure.
 */
package com.baidu.duer.smartmate.duerlink.discovery;

import com.baidu.duer.smartmate.base.NotProguard;
import com.baidu.duer.smartmate.duerlink.bean.DuerBleDevice;

import java.util.List;

@NotProguard
public interface IDuerlinkBleDiscoveryListener {
    /**
     * 搜索成功
     *
     * @param deviceList 搜索到的设备
     */
    void onDiscoveryComplete(List<DuerBleDevice> deviceList);

    /**
     * 发现一个设备
     *
     * @param device
     */
    void onDiscovery(DuerBleDevice device);

    /**
     * 搜索失败
     *
     * @param error
     */
    @Deprecated
    void onDiscoveryFail(DuerlinkBleDiscoveryError error);

}
