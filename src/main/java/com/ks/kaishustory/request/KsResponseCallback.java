package com.ks.kaishustory.request;

/**
 * The answer parsed into T, or the failure as an ExceptionInfo.
 */
public abstract class KsResponseCallback<T> extends HttpRequestHelper.Reply<T> {

    public abstract void onSuccess(T result);

    public void onFail(ExceptionInfo error) {
    }

    @Override
    void ok(T data, String body) {
        onSuccess(data);
    }

    @Override
    void fail(int code, String msg, Exception e) {
        onFail(new ExceptionInfo(code, msg));
    }
}
