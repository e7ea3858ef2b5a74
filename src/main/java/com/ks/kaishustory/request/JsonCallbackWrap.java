package com.ks.kaishustory.request;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The answer parsed into T with the request that got it, whether the HTTP cache gave it, and
 * onFinish after either outcome. The response is already closed when the page hears of it, so
 * null is passed for it.
 */
public abstract class JsonCallbackWrap<T> extends HttpRequestHelper.Reply<T> {

    /**
     * bean is passed as given, with no null or empty check, unlike HttpResultCallBack.
     */
    public void onResponse(boolean isFromCache, T bean, Request request, Response response) {
    }

    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
    }

    public void onFinish() {
    }

    @Override
    void ok(T data, String body) {
        onResponse(fromCache, data, request, null);
    }

    @Override
    void fail(int code, String msg, Exception e) {
        // With no exception, an HttpException carrying code and msg is made, so onError always
        // gets one.
        onError(fromCache, call, null, e != null ? e : new HttpException(code, msg));
    }

    @Override
    void done() {
        onFinish();
    }
}
