package com.kszhy.http.okhttp.request;

import android.os.Looper;

import com.kszhy.http.okhttp.OkHttpUtils;
import com.kszhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A built request: set per-call timeouts, then execute it (async with a callback, or blocking),
 * and cancel it.
 */
public class RequestCall {

    private final Request request;
    private final int id;
    private Call call;

    /**
     * A value of 0 means unset, so the shared client's timeout applies.
     */
    private long readTimeOut;
    private long writeTimeOut;
    private long connTimeOut;

    public RequestCall(Request request, int id) {
        this.request = request;
        this.id = id;
    }

    public RequestCall readTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
        return this;
    }

    public RequestCall writeTimeOut(long writeTimeOut) {
        this.writeTimeOut = writeTimeOut;
        return this;
    }

    public RequestCall connTimeOut(long connTimeOut) {
        this.connTimeOut = connTimeOut;
        return this;
    }

    /**
     * A timeout set here (milliseconds, above 0) applies to this call only, on a copy of the
     * shared client.
     */
    public Call buildCall() {
        // Read at build time, so a client installed later by initClient applies to the next build.
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        if (readTimeOut > 0 || writeTimeOut > 0 || connTimeOut > 0) {
            // newBuilder shares the connection pool and dispatcher, so cancelTag still finds this
            // call.
            OkHttpClient.Builder builder = client.newBuilder();
            if (readTimeOut > 0) {
                builder.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
            }
            if (writeTimeOut > 0) {
                builder.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
            }
            if (connTimeOut > 0) {
                builder.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
            }
            client = builder.build();
        }
        // Makes a fresh Call each time, since an OkHttp Call runs only once. cancel reaches only
        // the latest one.
        call = client.newCall(request);
        return call;
    }

    /**
     * Sends the request in the background; the callback hears of it on the main looper, onBefore
     * first.
     */
    public void execute(final Callback callback) {
        buildCall();
        if (callback != null) {
            // On the main thread, onBefore runs before the request is enqueued. From another
            // thread it is posted, and it still precedes the result, which is posted later to the
            // same queue.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                callback.onBefore(request, id);
            } else {
                OkHttpUtils.getInstance().getDelivery().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBefore(request, id);
                    }
                });
            }
        }
        OkHttpUtils.getInstance().execute(this, callback);
    }

    /**
     * Sends the request on the calling thread and returns the reply, which the caller closes.
     */
    public Response execute() throws IOException {
        // Must not run on the main thread, where Android forbids network access.
        buildCall();
        return call.execute();
    }

    /**
     * Before any execute there is no call, and this does nothing.
     */
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    public Call getCall() {
        return call;
    }

    public Request getRequest() {
        return request;
    }

    public int getId() {
        return id;
    }
}
