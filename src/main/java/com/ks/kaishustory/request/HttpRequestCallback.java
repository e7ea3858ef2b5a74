package com.ks.kaishustory.request;

/**
 * The answer parsed into T, or the failure with its code and message.
 */
public abstract class HttpRequestCallback<T> extends HttpRequestHelper.Reply<T> {

    public abstract void onSuccess(T entity);

    public void onFailure(int errorType, String message) {
    }

    @Override
    void ok(T data, String body) {
        onSuccess(data);
    }

    @Override
    void fail(int code, String msg, Exception e) {
        // The code passes unchanged: an errcode, an HTTP status, or -1/-2 from the helper.
        onFailure(code, msg);
    }
}
