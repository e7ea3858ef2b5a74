package com.ks.kaishustory.request;

import android.app.Activity;
import android.content.Context;

/**
 * The answer's result parsed into the class of the given instance (filter: null when the page is
 * finishing, nothing is told then), or the failure (its HttpException); onFinish after either.
 */
public abstract class StringHttpResponseHandler<T> extends HttpRequestHelper.Reply<T> {

    private final Context context;

    public StringHttpResponseHandler(T prototype, Context context) {
        this.context = context;
        // The prototype only gives the class to parse into; with null, as() is not called and the
        // type stays as the helper had it.
        if (prototype != null) {
            as(prototype.getClass());
        }
    }

    protected abstract void onHttpResponseWithFilter(T resultCode);

    protected void onHttpResponeErr(Object obj) {
    }

    public void onFinish() {
    }

    private boolean gone() {
        return context instanceof Activity && ((Activity) context).isFinishing();
    }

    @Override
    void ok(T data, String body) {
        if (!gone()) {
            onHttpResponseWithFilter(data);
        }
    }

    @Override
    void fail(int code, String msg, Exception e) {
        if (!gone()) {
            // The HttpException arrives typed as Object.
            onHttpResponeErr(new HttpException(code, msg));
        }
    }

    @Override
    void done() {
        // A page that finished before the answer gets no onFinish either.
        if (!gone()) {
            onFinish();
        }
    }
}
