package com.ks.kaishustory.request;

/**
 * The answer parsed into T, or the failure's message and code (as text).
 */
public abstract class ApiCallback<T> extends HttpRequestHelper.Reply<T> {

    public abstract void success(T t);

    public void fail(String message, String code) {
    }

    @Override
    void ok(T data, String body) {
        success(data);
    }

    @Override
    void fail(int code, String msg, Exception e) {
        // The message comes first and the code second, as text: CODE_NO_NETWORK arrives as "-2".
        fail(msg, String.valueOf(code));
    }
}
