/*
 * Builds a POST whose body is an url-encoded form, made from the params by OkHttp's FormBody in
 * the map's iteration order.
 */
package com.kszhy.http.okhttp.builder;

import com.kszhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;

/**
 * POST of the params as an url-encoded form (a null value is left out).
 */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {

    /**
     * Kept in insertion order when created by addParams; params() replaces it with the caller's
     * own map.
     */
    protected Map<String, String> params;

    public PostFormBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public PostFormBuilder addParams(String key, String val) {
        if (this.params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }

    @Override
    public RequestCall build() {
        FormBody.Builder form = new FormBody.Builder();
        // With no params, or with only null values, the request is still a POST, with an empty
        // form body.
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getValue() != null) {
                    form.add(param.getKey(), param.getValue());
                }
            }
        }
        return new RequestCall(newRequestBuilder(url).post(form.build()).build(), id);
    }
}
