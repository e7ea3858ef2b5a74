/*
 * Base of the request builders: the fluent setters store url, tag, headers and id, each subclass's
 * build() supplies the method and body, and newRequestBuilder turns the shared fields into an
 * OkHttp Request.Builder. T is the subclass itself, so the unchecked casts return the concrete
 * builder and chained calls keep its own methods.
 */
package com.kszhy.http.okhttp.builder;

import com.kszhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * What every request has: url, tag, headers and the id handed back to the callback.
 */
@SuppressWarnings("unchecked")
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> {

    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    /**
     * Passed on to RequestCall and from there to the callback; it is 0 when never set.
     */
    protected int id;

    public T id(int id) {
        this.id = id;
        return (T) this;
    }

    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    public T tag(Object tag) {
        this.tag = tag;
        return (T) this;
    }

    public T headers(Map<String, String> headers) {
        this.headers = headers;
        return (T) this;
    }

    public T addHeader(String key, String val) {
        if (this.headers == null) {
            headers = new LinkedHashMap<>();
        }
        headers.put(key, val);
        return (T) this;
    }

    public abstract RequestCall build();

    /**
     * A Request.Builder with the given url, the tag and the headers set.
     */
    protected Request.Builder newRequestBuilder(String requestUrl) {
        // Every build() passes its url here, so a missing url fails when the request is built
        // rather than when it is sent.
        if (requestUrl == null) {
            throw new IllegalArgumentException("url can not be null.");
        }
        Request.Builder builder = new Request.Builder().url(requestUrl).tag(tag);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        return builder;
    }
}
