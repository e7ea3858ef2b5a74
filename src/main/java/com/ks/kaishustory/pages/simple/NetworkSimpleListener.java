package com.ks.kaishustory.pages.simple;

import android.app.Activity;

import com.ks.kaishustory.request.RequestUiCallBack;

/**
 * An answer for a page: the parsed answer or the failure's code and message, then onFinally either
 * way. Nothing is told once the page is finishing.
 */
public abstract class NetworkSimpleListener<T> extends RequestUiCallBack<T> {

    private final Activity activity;

    public NetworkSimpleListener(Activity activity) {
        this.activity = activity;
    }

    protected abstract void onSucess(T result);

    protected void onFail(int errCode, String errMsg) {
    }

    protected void onFinally(boolean isSuccess) {
    }

    /**
     * Final so every answer passes the finishing check; subclasses override onSucess, onFail and
     * onFinally instead. With a null activity every answer is passed on. onFinally always follows
     * onSucess (true) or onFail (false).
     */
    @Override
    public final void success(T result) {
        if (activity != null && activity.isFinishing()) {
            return;
        }
        onSucess(result);
        onFinally(true);
    }

    @Override
    public final void fail(int errCode, String showResponse) {
        if (activity != null && activity.isFinishing()) {
            return;
        }
        onFail(errCode, showResponse);
        onFinally(false);
    }
}
