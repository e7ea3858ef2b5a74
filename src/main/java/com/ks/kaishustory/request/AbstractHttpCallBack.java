package com.ks.kaishustory.request;

/**
 * Hears of a successful answer (errcode 0), parsed into T; a failure (logged by the helper) is
 * told to onFailure, which does nothing unless a page overrides it.
 */
public abstract class AbstractHttpCallBack<T> extends HttpRequestHelper.Reply<T> {

    public abstract void onSucced(T result);

    public void onFailure(String error) {
    }

    @Override
    void ok(T data, String body) {
        onSucced(data);
    }

    @Override
    void fail(int code, String msg, Exception e) {
        // Only the message reaches onFailure. The code and the exception are not passed on.
        onFailure(msg);
    }
}
