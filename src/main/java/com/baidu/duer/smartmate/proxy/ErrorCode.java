package com.baidu.duer.smartmate.proxy;

/**
 * Why a message to the device was not sent.
 */
public enum ErrorCode {
    /**
     * Send outcomes map as DISCONNECTED to DEVICE_DISCONNECTED and FAILED to SEND_FAILED; any
     * other outcome maps to UNKNOWN.
     */
    DEVICE_DISCONNECTED, SEND_FAILED, UNKNOWN
}
