package com.ks.kaishustory.request;

/**
 * The answer as the request method shapes it (one object, or several as an array), or the
 * failure's code (as text) and message; onFinish after either.
 */
public abstract class RequestCallback extends HttpRequestHelper.Reply<Object> {

    public abstract void onSuccess(Object... data);

    public void onFault(String code, String msg) {
    }

    public void onFinish() {
    }

    @Override
    void ok(Object data, String body) {
        // An array result is spread into the varargs; any other value, null too, arrives as a
        // single element.
        if (data instanceof Object[]) {
            onSuccess((Object[]) data);
        } else {
            onSuccess(data);
        }
    }

    @Override
    void fail(int code, String msg, Exception e) {
        // The code arrives as text, e.g. 404 as "404".
        onFault(String.valueOf(code), msg);
    }

    @Override
    void done() {
        onFinish();
    }
}
