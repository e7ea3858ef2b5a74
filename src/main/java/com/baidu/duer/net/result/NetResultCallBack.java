package com.baidu.duer.net.result;

/**
 * Result of a request, delivered on the main thread.
 */
public interface NetResultCallBack<T> {

    /**
     * @param statusCode http status
     */
    void doSuccess(int statusCode, T data);

    /**
     * @param statusCode http status, 0 when no answer came
     * @param errorCode  the server's status or an ErrorResult code
     */
    void doError(int statusCode, int errorCode, String errorMsg);
}
