package com.ks.kaishustory.request;

import android.app.Activity;
import android.content.Context;

/**
 * Hears only of a successful answer, and only while its page (an Activity) is not finishing.
 */
public abstract class SimpleCallback<T> extends HttpRequestHelper.Reply<T> {

    private final Context context;

    public SimpleCallback(Context context) {
        this.context = context;
    }

    public abstract void onSuccess(T result);

    @Override
    void ok(T data, String body) {
        // A Context that is not an Activity always gets onSuccess; a finishing Activity gets
        // nothing.
        if (!(context instanceof Activity && ((Activity) context).isFinishing())) {
            onSuccess(data);
        }
    }

    /**
     * Every failure is dropped, whatever the page's state.
     */
    @Override
    void fail(int code, String msg, Exception e) {
    }
}
