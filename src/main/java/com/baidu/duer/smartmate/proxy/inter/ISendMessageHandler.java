package com.baidu.duer.smartmate.proxy.inter;

import com.baidu.duer.smartmate.proxy.SendMessageStatus;

/**
 * Outcome of sending one message to the device.
 */
public interface ISendMessageHandler {
    /**
     * Called for each message sent, with its outcome in status.
     */
    void onStatus(SendMessageStatus status, String message);
}
