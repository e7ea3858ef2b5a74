package com.ks.kaishustory.request;

/**
 * The answer parsed into T and whether the HTTP cache gave it, or the failure.
 */
public abstract class KsstoryResponseListener<T> extends HttpRequestHelper.Reply<T> {

    protected abstract void onResponse(T response, boolean isCache);

    protected void onFail(Throwable error) {
    }

    @Override
    void ok(T data, String body) {
        onResponse(data, fromCache);
    }

    @Override
    void fail(int code, String msg, Exception e) {
        // The exception that came with the failure is passed on; otherwise one is built from the
        // code and message.
        onFail(e != null ? e : new HttpException(code, msg));
    }
}
