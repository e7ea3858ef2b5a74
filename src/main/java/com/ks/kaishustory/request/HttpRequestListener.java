package com.ks.kaishustory.request;

import com.ks.kaishustory.bean.PublicUseBean;

/**
 * The page parses the whole answer itself (parseResponseData); a failure brings the code, the body
 * when there was one (else the message) and the exception.
 */
public abstract class HttpRequestListener extends HttpRequestHelper.Reply<String> {

    public abstract PublicUseBean parseResponseData(String reponseStr);

    public abstract void onRequestResultSuccess(PublicUseBean responseBean);

    public void onRequestResultFail(int errorCode, String responseStr, Throwable throwableerror) {
    }

    @Override
    boolean wholeBody() {
        // Asks for the whole body, since the page parses it itself in parseResponseData.
        return true;
    }

    @Override
    void ok(String data, String body) {
        PublicUseBean bean = parseResponseData(body);
        if (bean == null) {
            // A null from parseResponseData counts as a failure with CODE_NO_ANSWER and no
            // exception, so onRequestResultSuccess never sees null.
            onRequestResultFail(HttpRequestHelper.CODE_NO_ANSWER, body, null);
        } else {
            onRequestResultSuccess(bean);
        }
    }

    @Override
    void fail(int code, String msg, Exception e) {
        // The body is preferred over msg, so the page gets the server's answer whenever one
        // arrived.
        onRequestResultFail(code, this.body != null ? this.body : msg, e);
    }
}
