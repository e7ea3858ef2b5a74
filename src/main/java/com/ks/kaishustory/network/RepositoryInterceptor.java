/*
 * Shared OkHttp interceptor that hands every request chain to Repository.addTokenAndDeviceId and
 * returns whatever response that call produces.
 */
package com.ks.kaishustory.network;

import okhttp3.Interceptor;
import okhttp3.Response;

final class RepositoryInterceptor implements Interceptor {

    private final static RepositoryInterceptor instance = new RepositoryInterceptor();

    private RepositoryInterceptor() {
    }

    /**
     * Returns the one shared instance on every call; the class holds no per-request state.
     */
    public static Interceptor create() {
        return instance;
    }

    @Override
    public okhttp3.Response intercept(Chain chain) {
        return Repository.addTokenAndDeviceId(chain);
    }
}
