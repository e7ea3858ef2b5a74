package com.baidu.duer.smartmate.proxy;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * Connection events of a device; onLocalConnected when the LAN channel came up.
 */
@NotProguard
public interface IConnectionListener {
    /**
     * Both channel clients call these on the main thread.
     */
    void onConnected();

    void onConnectionFailed();

    void onDisconnected();

    void onLocalConnected();
}
