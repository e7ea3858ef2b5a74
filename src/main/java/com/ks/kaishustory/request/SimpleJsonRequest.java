package com.ks.kaishustory.request;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;

/**
 * Callbacks that get the whole answer as the envelope bean the request method names.
 */
public class SimpleJsonRequest {

    /**
     * onResponse gets the whole answer parsed into the bean the request method sets with as(),
     * also when its errcode is not 0 (the page checks it); onError only when no answer came.
     */
    public abstract static class SimpleRequestCallback extends HttpRequestHelper.Reply<Object> {

        public abstract void onResponse(Object object);

        public void onError(VolleyError error) {
        }

        @Override
        void ok(Object data, String body) {
            onResponse(data);
        }

        @Override
        void fail(int code, String msg, Exception e) {
            // A failure that still brought a body and a positive code (an errcode answer) is
            // parsed into the same bean as a success.
            if (body != null && code > 0) {
                onResponse(JSON.parseObject(body, type));
            } else {
                // Reached when there is no body or the code is not positive; the cause may be
                // null.
                onError(new VolleyError(msg, e));
            }
        }
    }
}
