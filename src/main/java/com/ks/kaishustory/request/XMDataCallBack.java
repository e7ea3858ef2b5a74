package com.ks.kaishustory.request;

/**
 * The answer's result parsed into T, or the failure's code (errcode, HTTP status or one of the
 * helper's CODE_ values) and message.
 */
public abstract class XMDataCallBack<T> extends HttpRequestHelper.Reply<T> {

    public abstract void onDataReceived(T data);

    public void onRequestError(int statusCode, String rawMessage) {
    }

    @Override
    void ok(T data, String body) {
        onDataReceived(data);
    }

    @Override
    void fail(int code, String msg, Exception e) {
        // The exception is not passed on; only the code and message.
        onRequestError(code, msg);
    }
}
