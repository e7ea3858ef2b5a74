/*
 * Stages of a device connection, from none through connecting to connected, failed or
 * disconnected.
 */
package com.baidu.duer.smartmate.proxy;

public enum ConnectionStatus {
    NONE, CONNECTING, CONNECTED, CONNECTION_FAILED, DISCONNECTED
}
