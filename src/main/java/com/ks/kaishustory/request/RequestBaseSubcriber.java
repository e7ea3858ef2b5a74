package com.ks.kaishustory.request;

import com.alibaba.fastjson.JSON;
import com.ks.kaishustory.bean.BaseResponse;

/**
 * The answer as a BaseResponse (code 0, the server's message, data: the result parsed into T), or
 * the failure's code and message.
 */
public abstract class RequestBaseSubcriber<T> extends HttpRequestHelper.Reply<T> {

    public abstract void onRequestResult(BaseResponse<T> baseResponse);

    public void onRequestError(int code, String msg) {
    }

    @Override
    void ok(T data, String body) {
        BaseResponse<T> response = new BaseResponse<>();
        // Always 0 here: a failure goes to onRequestError and never reaches this point.
        response.code = 0;
        // The body is parsed a second time only to read errmsg; msg is null when the body has no
        // such field.
        response.msg = JSON.parseObject(body).getString("errmsg");
        response.data = data;
        onRequestResult(response);
    }

    @Override
    void fail(int code, String msg, Exception e) {
        onRequestError(code, msg);
    }
}
