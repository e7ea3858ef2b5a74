/*
 * Builds a POST whose body is a string, using MEDIA_TYPE_PLAIN when no media type was set.
 */
package com.kszhy.http.okhttp.builder;

import com.kszhy.http.okhttp.request.RequestCall;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * POST of a string body, plain text unless a media type is given (e.g. JSON).
 */
public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {

    public static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain;charset=utf-8");

    private String content;
    private MediaType mediaType;

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    public RequestCall build() {
        // Null content is refused, but an empty string is sent as an empty body.
        if (content == null) {
            throw new IllegalArgumentException("the content can not be null !");
        }
        // OkHttp encodes the string in the media type's charset, or in UTF-8 when the given type
        // names none.
        RequestBody body = RequestBody.create(mediaType == null ? MEDIA_TYPE_PLAIN : mediaType, content);
        return new RequestCall(newRequestBuilder(url).post(body).build(), id);
    }
}
