package com.ks.kaishustory.request;

/**
 * Result of publishing to a course: the answer's result node, or the failure as an exception
 * (an HttpException with the code, or the one that stopped the request).
 */
public abstract class CourseServiceConfig extends HttpRequestHelper.Reply<Object> {

    public abstract void callbackSuccess(Object result);

    public void callbackFailure(Exception result) {
    }

    @Override
    void ok(Object data, String body) {
        callbackSuccess(data);
    }

    @Override
    void fail(int code, String msg, Exception e) {
        // The exception that stopped the request is passed when there is one. An errcode failure
        // has none, so an HttpException carries its code and message.
        callbackFailure(e != null ? e : new HttpException(code, msg));
    }
}
