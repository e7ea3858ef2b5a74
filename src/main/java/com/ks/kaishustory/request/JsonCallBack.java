package com.ks.kaishustory.request;

import com.alibaba.fastjson.JSON;

/**
 * One call for either outcome: success, the server's (or the failure's) message, the answer
 * parsed into T (null on failure).
 */
public abstract class JsonCallBack<T> extends HttpRequestHelper.Reply<T> {

    public abstract void getResult(boolean issuccess, String msg, T result);

    @Override
    void ok(T data, String body) {
        // The message is the errmsg field, read again from the raw body. It is null when the field
        // is absent.
        getResult(true, JSON.parseObject(body).getString("errmsg"), data);
    }

    @Override
    void fail(int code, String msg, Exception e) {
        getResult(false, msg, null);
    }
}
