package com.ks.kaishustory.request;

import okhttp3.Call;

/**
 * The answer parsed into T with the call's id, or the failure with the call and the exception.
 */
public abstract class StringCustomCallBack<T> extends HttpRequestHelper.Reply<T> {

    public abstract void onWuxiaoResponse(T response, int id);

    public void onFailure(Call call, Exception e, int id) {
    }

    @Override
    void ok(T data, String body) {
        // The id is always 0.
        onWuxiaoResponse(data, 0);
    }

    @Override
    void fail(int code, String msg, Exception e) {
        // The call may be null; without an exception one is built from the code and message.
        onFailure(call, e != null ? e : new HttpException(code, msg), 0);
    }
}
