package com.ks.kaishustory.request;

import java.util.Collection;

/**
 * The answer parsed into T, or onDataEmpty when it holds nothing (no result, an empty list); a
 * failure is told, then onReqFailureFinally.
 */
public abstract class HttpResultCallBack<T> extends HttpRequestHelper.Reply<T> {

    protected abstract void onDataSuccess(T data);

    protected void onDataEmpty() {
    }

    protected void onReqFailure(Throwable error, String msg) {
    }

    protected void onReqFailureFinally() {
    }

    @Override
    void ok(T data, String body) {
        // A null result or any empty Collection goes to onDataEmpty. An empty array or Map is not
        // a Collection and still counts as data.
        if (data == null || (data instanceof Collection && ((Collection) data).isEmpty())) {
            onDataEmpty();
        } else {
            onDataSuccess(data);
        }
    }

    @Override
    void fail(int code, String msg, Exception e) {
        // With no exception, an HttpException carrying code and msg is made, so onReqFailure
        // always gets an error. onReqFailureFinally follows on every failure.
        onReqFailure(e != null ? e : new HttpException(code, msg), msg);
        onReqFailureFinally();
    }
}
