package com.baidu.duer.smartmate.proxy.controller;

import com.baidu.duer.smartmate.proxy.ErrorCode;

/**
 * Outcome of sending a message; both get the message.
 */
public interface DCSSendListener {
    void onSuccess(String message);

    /**
     * errorCode carries the reason for the failure; message is the same one onSuccess would get.
     */
    void onFailed(ErrorCode errorCode, String message);
}
