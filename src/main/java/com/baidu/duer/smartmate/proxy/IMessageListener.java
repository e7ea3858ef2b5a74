package com.baidu.duer.smartmate.proxy;

/**
 * Messages from the device: onMessage through the cloud, onLocalMessage over the LAN.
 */
public interface IMessageListener {
    /**
     * Called on the main thread, one JSON message per call.
     */
    void onMessage(String message);

    void onLocalMessage(String message);
}
