package com.ks.kaishustory.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Callbacks that read the envelope's fields themselves.
 */
public class HttpRequestBase {

    /**
     * errcode and errmsg of the answer, its result node as JSON text and the result's outerId (the
     * id the server gives an order or a booking; null when it has none). A failure comes with its
     * code and message and no result.
     */
    public abstract static class StringRequestCallBack extends HttpRequestHelper.Reply<String> {

        public abstract void handResult(int errcode, String errmsg, String result, String outerId);

        @Override
        void ok(String data, String body) {
            String outerId = null;
            // outerId is read only when the result node is a JSON object text. An array, a plain
            // value or no result leaves it null.
            if (data != null && data.startsWith("{")) {
                JSONObject result = JSON.parseObject(data);
                outerId = result.getString("outerId");
            }
            // ok gets only the result, so errmsg is read again from the whole body. It was already
            // parsed as an envelope before ok, and errcode is 0 here.
            handResult(0, JSON.parseObject(body).getString("errmsg"), data, outerId);
        }

        @Override
        void fail(int code, String msg, Exception e) {
            // A failure passes its code and message, with no result and no outerId.
            handResult(code, msg, null, null);
        }
    }
}
