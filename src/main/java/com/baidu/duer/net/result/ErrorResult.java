/*
 * Fixed code-and-message pairs for failures raised on the client side.
 */
package com.baidu.duer.net.result;

/**
 * Error codes of the SDK's own requests, beside the server's.
 */
public enum ErrorResult {
    /**
     * Codes run from 1001 to 1005 and reach NetResultCallBack.doError as errorCode, the slot that
     * otherwise carries the server's status.
     */
    TYPE_PARAM_EMPTY(1001, "param is empty"),
    TYPE_NET_ERROR(1002, "network error"),
    TYPE_SERVER_ERROR(1003, "server error"),
    TYPE_PARSE_ERROR(1004, "response parse error"),
    TYPE_DEVICE_NOT_BOUND(1005, "device not bound");

    private final int code;
    private final String msg;

    ErrorResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
