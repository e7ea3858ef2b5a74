package com.ks.kaishustory.request;

import com.alibaba.fastjson.JSON;

/**
 * The answer parsed into T (the type argument, or the class given to the constructor), told both
 * alone and with the server's message; a failure is told in each of the three forms the pages use.
 */
public abstract class HttpRequestCallBack<T> extends HttpRequestHelper.Reply<T> {

    public HttpRequestCallBack() {
    }

    public HttpRequestCallBack(Class<T> clazz) {
        // For callbacks whose type argument cannot be read from the subclass, such as a raw use.
        // The class given here replaces it.
        as(clazz);
    }

    public void onSuccess(T result) {
    }

    public void onSuccess(String message, T result) {
    }

    public void onFailure(String error) {
    }

    public void onFailure(String error, String msg) {
    }

    public void onFailure(String reason, int errorType) {
    }

    @Override
    void ok(T data, String body) {
        // Both onSuccess forms run, in this order. A page overrides the one it uses; the other
        // stays empty.
        onSuccess(data);
        onSuccess(JSON.parseObject(body).getString("errmsg"), data);
    }

    @Override
    void fail(int code, String msg, Exception e) {
        // All three onFailure forms run, one after another, with the same failure. A page
        // overriding two of them is told twice.
        onFailure(msg);
        onFailure(String.valueOf(code), msg);
        onFailure(msg, code);
    }
}
