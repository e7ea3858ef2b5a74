package com.ks.kaishustory.request;

import okhttp3.Call;

/**
 * The answer parsed into T; every failure (an errcode too) is told as a network error with the
 * call (null when nothing was sent) and the exception.
 */
public abstract class NetConnectCallBack<T> extends HttpRequestHelper.Reply<T> {

    public abstract void onSuccess(T result);

    public void onNetWorkError(Call call, Exception e) {
    }

    @Override
    void ok(T data, String body) {
        onSuccess(data);
    }

    @Override
    void fail(int code, String msg, Exception e) {
        // An errcode failure brings no exception, so an HttpException is made from its code and
        // message.
        onNetWorkError(call, e != null ? e : new HttpException(code, msg));
    }
}
