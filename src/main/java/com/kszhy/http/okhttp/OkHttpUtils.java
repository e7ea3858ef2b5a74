/*
 * A shared OkHttpClient is reached through a replaceable singleton, and static factories hand out
 * a new request builder on each call. execute enqueues a built call. Failure, cancellation, a
 * rejected status or a parse error all go through sendFailResultCallback, and a parsed result goes
 * through sendSuccessResultCallback. Both post to the main looper through mDelivery. cancelTag
 * walks the client's dispatcher to cancel calls by request tag.
 */
package com.kszhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.kszhy.http.okhttp.builder.GetBuilder;
import com.kszhy.http.okhttp.builder.PostFileBuilder;
import com.kszhy.http.okhttp.builder.PostFormBuilder;
import com.kszhy.http.okhttp.builder.PostStringBuilder;
import com.kszhy.http.okhttp.callback.Callback;
import com.kszhy.http.okhttp.request.RequestCall;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Entry point of the request library: one shared OkHttpClient, the request builders, and the
 * dispatch of a call's results to a {@link Callback} on the main looper.
 */
public class OkHttpUtils {

    /**
     * Ten seconds in milliseconds.
     */
    public static final long DEFAULT_MILLISECONDS = 10_000L;

    private static volatile OkHttpUtils mInstance;

    /**
     * cancelTag can only find calls made through this client's dispatcher.
     */
    private final OkHttpClient mOkHttpClient;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * An Executor wrapper over the main Handler, so deliveries run on the main looper in the order
     * they were posted.
     */
    private final Executor mDelivery = new Executor() {
        @Override
        public void execute(Runnable command) {
            mMainHandler.post(command);
        }
    };

    public OkHttpUtils(OkHttpClient okHttpClient) {
        // A null argument gives a default OkHttpClient.
        mOkHttpClient = okHttpClient == null ? new OkHttpClient() : okHttpClient;
    }

    /**
     * Installs the shared client. A later call replaces the earlier one.
     */
    public static OkHttpUtils initClient(OkHttpClient okHttpClient) {
        synchronized (OkHttpUtils.class) {
            // Replaces the instance unconditionally; later getInstance calls return the new one,
            // while references taken earlier keep the old client.
            mInstance = new OkHttpUtils(okHttpClient);
        }
        return mInstance;
    }

    /**
     * Without initClient a default client is used.
     */
    public static OkHttpUtils getInstance() {
        // Double-checked locking on the volatile field, so concurrent first calls create only one
        // default instance.
        if (mInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpUtils(null);
                }
            }
        }
        return mInstance;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * Runs a task on the main looper.
     */
    public Executor getDelivery() {
        return mDelivery;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public static PostFileBuilder postFile() {
        return new PostFileBuilder();
    }

    /**
     * Enqueues the built call. parseNetworkResponse runs on OkHttp's worker thread; onResponse or
     * onError, then onAfter, run on the main looper. A non-2xx reply (see
     * {@link Callback#validateResponse}) and a cancelled call end in onError.
     */
    @SuppressWarnings("unchecked")
    public void execute(final RequestCall requestCall, Callback callback) {
        // A null callback is swapped for the default one, so the code below never checks for null.
        final Callback finalCallback = callback == null ? Callback.CALLBACK_DEFAULT : callback;
        // The id is read once and passed to every callback method, so one callback can tell
        // several requests apart.
        final int id = requestCall.getId();
        requestCall.getCall().enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailResultCallback(call, e, finalCallback, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A call cancelled after its response arrived is still reported as an error,
                    // never as a result.
                    if (call.isCanceled()) {
                        sendFailResultCallback(call, new IOException("Canceled!"), finalCallback, id);
                        return;
                    }
                    // For a rejected reply such as status 404, the error message reads "request
                    // failed, response code is: 404".
                    if (!finalCallback.validateResponse(response, id)) {
                        sendFailResultCallback(call, new IOException("request failed, response code is: "
                                + response.code()), finalCallback, id);
                        return;
                    }
                    // An exception thrown here falls to the catch and ends in onError.
                    Object o = finalCallback.parseNetworkResponse(response, id);
                    sendSuccessResultCallback(o, finalCallback, id);
                } catch (Exception e) {
                    sendFailResultCallback(call, e, finalCallback, id);
                } finally {
                    // Runs on every path, so parseNetworkResponse must read all it needs from the
                    // body before returning.
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    /**
     * onAfter always runs right after onError, in the same main-looper task.
     */
    private void sendFailResultCallback(final Call call, final Exception e, final Callback callback, final int id) {
        mDelivery.execute(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
                callback.onAfter(id);
            }
        });
    }

    /**
     * The parsed object is handed to onResponse untyped, which is why the unchecked warning is
     * suppressed.
     */
    @SuppressWarnings("unchecked")
    private void sendSuccessResultCallback(final Object object, final Callback callback, final int id) {
        mDelivery.execute(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(object, id);
                callback.onAfter(id);
            }
        });
    }

    /**
     * Cancels every queued or running call whose request carries this tag.
     */
    public void cancelTag(Object tag) {
        // Queued and running calls are both checked; a request with no tag never matches.
        for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
