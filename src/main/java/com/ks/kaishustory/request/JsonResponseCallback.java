package com.ks.kaishustory.request;

/**
 * The answer's result parsed into T, or the failure's code and message.
 */
public abstract class JsonResponseCallback<T> extends HttpRequestHelper.Reply<T> {

    public abstract void onDataSuccess(T data);

    public void onFailed(int errCode, String message) {
    }

    @Override
    void ok(T data, String body) {
        onDataSuccess(data);
    }

    @Override
    void fail(int code, String msg, Exception e) {
        // Only the code and message reach onFailed; an exception passed with the failure goes no
        // further.
        onFailed(code, msg);
    }
}
