/*
 * Outcome of a send, handed with the message text to the callback waiting for it.
 */
package com.baidu.duer.smartmate.proxy;

public enum SendMessageStatus {
    SUCCESS, FAILED, DISCONNECTED, UNKNOWN
}
