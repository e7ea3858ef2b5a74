package com.ks.kaishustory.request;

/**
 * The answer parsed into T, or the message of the failure.
 */
public abstract class HttpResultListener<T> extends HttpRequestHelper.Reply<T> {

    public abstract void onSuccess(T result);

    public void onFail(String errorMessage) {
    }

    @Override
    void ok(T data, String body) {
        onSuccess(data);
    }

    @Override
    void fail(int code, String msg, Exception e) {
        // The code and exception are dropped, and only the message reaches the page.
        onFail(msg);
    }
}
