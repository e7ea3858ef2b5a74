/*
 * Builds a GET request: when params are set they are appended to the url's query through OkHttp's
 * HttpUrl, skipping null values. The result then goes through newRequestBuilder, which adds the
 * tag and headers, and is wrapped in a RequestCall with the id.
 */
package com.kszhy.http.okhttp.builder;

import com.kszhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * GET; the params go into the query string (a null value is left out).
 */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    /**
     * addParams creates this as a LinkedHashMap, so params added one by one keep their order in
     * the query.
     */
    protected Map<String, String> params;

    public GetBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public GetBuilder addParams(String key, String val) {
        if (this.params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }

    @Override
    public RequestCall build() {
        String requestUrl = url;
        if (url != null && params != null && !params.isEmpty()) {
            HttpUrl httpUrl = HttpUrl.parse(url);
            if (httpUrl == null) {
                throw new IllegalArgumentException("unexpected url: " + url);
            }
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getValue() != null) {
                    urlBuilder.addQueryParameter(param.getKey(), param.getValue());
                }
            }
            requestUrl = urlBuilder.build().toString();
        }
        return new RequestCall(newRequestBuilder(requestUrl).get().build(), id);
    }
}
