package com.ks.kaishustory.request;

import com.lidroid.xutils.exception.HttpException;

/**
 * The whole answer as text, also one with an errcode (the page checks it); when no answer came,
 * the failure as an xUtils HttpException with the code.
 */
public abstract class StringRequestListener extends HttpRequestHelper.Reply<String> {

    public abstract void onSuccess(String result);

    public void onError(HttpException error) {
    }

    @Override
    boolean wholeBody() {
        return true;
    }

    @Override
    void ok(String data, String body) {
        onSuccess(body);
    }

    @Override
    void fail(int code, String msg, Exception e) {
        // A failure with a body and a positive code is an errcode answer and reaches onSuccess as
        // text.
        if (body != null && code > 0) {
            onSuccess(body);
        } else {
            // This is the xUtils HttpException, not the one in this package.
            onError(new HttpException(code, msg));
        }
    }
}
