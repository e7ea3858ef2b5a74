/*
 * A callback base for HTTP requests, with hooks for the request before it is sent, an error, the
 * raw string response, network status and a typed response. Each default does nothing or returns
 * null, so subclasses override only the hooks they use.
 */
package com.ks.kaishustory.request;

import com.ks.kaishustory.bean.PublicUseBean;
import com.kszhy.http.okhttp.request.RequestCall;

import okhttp3.Call;
import okhttp3.Request;

public abstract class StringCallbackRequestCall<T> {

    public PublicUseBean onResponse(RequestCall call, String response, int id) {
        return null;
    };
    public void onError(Call call, Exception e, int id) {};
    public void onBefore(Request request, int id) {};

    public void netOk(){}
    public void netError(){}

    public PublicUseBean onResponse(T response) {
        return null;
    };

}
