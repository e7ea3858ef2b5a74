package com.ks.kaishustory.request;

/**
 * The whole answer as text with errcode 0, or the failure's code and message.
 */
public abstract class StringJsonRequstCallback extends HttpRequestHelper.Reply<String> {

    public abstract void onSuccess(int i, String s);

    protected void onWrong(int i, String s) {
    }

    @Override
    boolean wholeBody() {
        return true;
    }

    @Override
    void ok(String data, String body) {
        // The first argument is always 0; body is the whole answer because wholeBody is true.
        onSuccess(0, body);
    }

    @Override
    void fail(int code, String msg, Exception e) {
        // The exception is dropped; only the code and message reach onWrong.
        onWrong(code, msg);
    }
}
