package com.kszhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Result of an asynchronous request. parseNetworkResponse runs on the worker thread, every other
 * method on the main looper.
 */
public abstract class Callback<T> {

    /**
     * Before the request is sent.
     */
    public void onBefore(Request request, int id) {
    }

    /**
     * After onResponse or onError.
     */
    public void onAfter(int id) {
    }

    /**
     * Download progress, from 0 to 1.
     */
    public void inProgress(float progress, long total, int id) {
    }

    /**
     * A reply that fails this check goes to onError; by default only 2xx passes.
     */
    public boolean validateResponse(Response response, int id) {
        // Override to accept other codes, e.g. 304. A false result skips parseNetworkResponse.
        return response.isSuccessful();
    }

    /**
     * Whatever this throws reaches onError, and what it returns reaches onResponse.
     */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    /**
     * Used when execute gets a null callback. The raw type lets it stand in for any Callback<T>.
     */
    public static Callback CALLBACK_DEFAULT = new Callback() {

        @Override
        public Object parseNetworkResponse(Response response, int id) throws Exception {
            return null;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
        }

        @Override
        public void onResponse(Object response, int id) {
        }
    };
}
