package com.ks.kaishustory.request;

/**
 * onStart before the request, then the answer parsed into T or the failure.
 */
public abstract class GsonHttpReponseCallback<T> extends HttpRequestHelper.Reply<T> {

    public void onStart() {
    }

    public abstract void onSuccess(T response);

    public void onFailure(Throwable e, GsonErrorInfo errorInfo) {
    }

    @Override
    void start() {
        // Runs from send's onBefore. With no network send never reaches it, so onFailure can come
        // without onStart.
        onStart();
    }

    @Override
    void ok(T data, String body) {
        onSuccess(data);
    }

    @Override
    void fail(int code, String msg, Exception e) {
        // The exception that stopped the request, or else an HttpException, is passed together
        // with the same code and message as GsonErrorInfo.
        onFailure(e != null ? e : new HttpException(code, msg), new GsonErrorInfo(code, msg));
    }
}
