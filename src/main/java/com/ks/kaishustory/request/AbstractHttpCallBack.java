package com.ks.kaishustory.request;

/**
 * Hears only of a successful answer (errcode 0), parsed into T; failures are logged by the helper.
 */
public abstract class AbstractHttpCallBack<T> extends HttpRequestHelper.Reply<T> {

    public abstract void onSucced(T result);

    @Override
    void ok(T data, String body) {
        onSucced(data);
    }

    @Override
    void fail(int code, String msg, Exception e) {
    }
}
