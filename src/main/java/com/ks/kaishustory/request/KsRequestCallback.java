package com.ks.kaishustory.request;

import android.app.Activity;
import android.content.Context;

import com.ks.kaishustory.utils.ToastUtil;

/**
 * Callback bound to a page: nothing is told once the page (an Activity) is finishing; a failure's
 * message is shown as a toast unless showError is false.
 */
public abstract class KsRequestCallback<T> extends HttpRequestHelper.Reply<T> {

    private final Context context;
    private final boolean showError;

    public KsRequestCallback(Context context) {
        this(context, true);
    }

    public KsRequestCallback(Context context, boolean showError) {
        this.context = context;
        this.showError = showError;
    }

    protected abstract void _onNext(T t);

    protected void _onError(String message) {
    }

    /**
     * Only an Activity can be gone; any other Context, the application one included, always gets
     * its callbacks.
     */
    private boolean gone() {
        return context instanceof Activity && ((Activity) context).isFinishing();
    }

    @Override
    void ok(T data, String body) {
        if (!gone()) {
            _onNext(data);
        }
    }

    @Override
    void fail(int code, String msg, Exception e) {
        // A finishing page gets neither the toast nor _onError.
        if (gone()) {
            return;
        }
        // The toast is shown before _onError runs, even when the subclass leaves _onError empty.
        if (showError) {
            ToastUtil.showMessage(msg);
        }
        _onError(msg);
    }
}
