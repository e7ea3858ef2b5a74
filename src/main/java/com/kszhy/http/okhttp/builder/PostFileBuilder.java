/*
 * Builds a POST whose body is a file, using MEDIA_TYPE_STREAM when no media type was set.
 */
package com.kszhy.http.okhttp.builder;

import com.kszhy.http.okhttp.request.RequestCall;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * POST of a file's bytes as the body, application/octet-stream unless a media type is given.
 */
public class PostFileBuilder extends OkHttpRequestBuilder<PostFileBuilder> {

    public static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

    private File file;
    private MediaType mediaType;

    public PostFileBuilder file(File file) {
        this.file = file;
        return this;
    }

    public PostFileBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    public RequestCall build() {
        // Only a null file is refused here; the path is not checked for existence, because OkHttp
        // reads the file only when the body is written, so a missing file fails at send time.
        if (file == null) {
            throw new IllegalArgumentException("the file can not be null !");
        }
        RequestBody body = RequestBody.create(mediaType == null ? MEDIA_TYPE_STREAM : mediaType, file);
        return new RequestCall(newRequestBuilder(url).post(body).build(), id);
    }
}
