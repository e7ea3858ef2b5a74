package com.ks.kaishustory.request;

/**
 * The answer parsed into T, or the failure's code and the message to show.
 */
public abstract class RequestUiCallBack<T> extends HttpRequestHelper.Reply<T> {

    public abstract void success(T result);

    public void fail(int errCode, String showResponse) {
    }

    @Override
    void ok(T data, String body) {
        success(data);
    }

    @Override
    void fail(int code, String msg, Exception e) {
        // This calls the public two-argument fail, not itself; the exception is dropped.
        fail(code, msg);
    }
}
