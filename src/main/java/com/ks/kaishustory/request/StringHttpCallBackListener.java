package com.ks.kaishustory.request;

import android.app.Activity;
import android.content.Context;

/**
 * The answer's result node as JSON text, or the failure as a NetErrorException; nothing once the
 * page is finishing.
 */
public abstract class StringHttpCallBackListener extends HttpRequestHelper.Reply<String> {

    private final Context context;

    public StringHttpCallBackListener(Context context) {
        this.context = context;
    }

    protected abstract void onRequestSuccess(String data);

    protected void onRequestFailure(NetErrorException e) {
    }

    /**
     * Only an Activity can be gone; any other Context always gets its callbacks.
     */
    private boolean gone() {
        return context instanceof Activity && ((Activity) context).isFinishing();
    }

    @Override
    void ok(String data, String body) {
        // data is the result node as text, not the whole body.
        if (!gone()) {
            onRequestSuccess(data);
        }
    }

    @Override
    void fail(int code, String msg, Exception e) {
        if (!gone()) {
            // The exception is dropped: NetErrorException carries only the code and message.
            onRequestFailure(new NetErrorException(code, msg));
        }
    }
}
