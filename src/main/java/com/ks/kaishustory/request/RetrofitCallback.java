package com.ks.kaishustory.request;

/**
 * Hears only of a successful answer, parsed into T (an envelope bean gets the whole body).
 */
public abstract class RetrofitCallback<T> extends HttpRequestHelper.Reply<T> {

    public abstract void onSuccess(T result);

    @Override
    void ok(T data, String body) {
        onSuccess(data);
    }

    /**
     * Failures are dropped: the page hears nothing when no answer comes.
     */
    @Override
    void fail(int code, String msg, Exception e) {
    }
}
