package com.kszhy.http.okhttp.callback;

import okhttp3.Response;

/**
 * Hands the reply body as a string.
 */
public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        // Reads the whole body into memory, and the body can be read only once.
        return response.body().string();
    }
}
