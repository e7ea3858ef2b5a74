package com.ks.kaishustory.request;

/**
 * Callback of the {"code","msg","data"} services: R names their response wrapper, T the data that
 * onSuccess gets (the answer's result parsed into T).
 */
public abstract class KsCallback<R, T> extends HttpRequestHelper.Reply<T> {

    protected abstract void onSuccess(T t);

    protected void onError(HttpException exception) {
    }

    @Override
    void ok(T data, String body) {
        onSuccess(data);
    }

    @Override
    void fail(int code, String msg, Exception e) {
        // The failure becomes an HttpException from its code and message; an exception passed with
        // it is not kept.
        onError(new HttpException(code, msg));
    }
}
