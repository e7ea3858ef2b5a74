package com.baidu.duer.smartmate.duerlink.discovery;

import com.baidu.duer.smartmate.base.NotProguard;
import com.baidu.duer.smartmate.out.DuerDevice;

/**
 * Devices found on the LAN, each once per search.
 */
@NotProguard
public interface IDuerlinkLanDiscoveryListener {
    /**
     * Called on the main thread, at most once per device id in a search.
     */
    void onDeviceFound(DuerDevice device);

    /**
     * @param errno DuerlinkDiscoveryManager.ERROR_SOCKET
     */
    void onSearchError(int errno);
}
