/*
 * Builds OkHttp requests against the configured server, runs them on one shared client and hands
 * each result to a NetResultCallBack on the main thread. The GET and form-POST entries set the url
 * and parameters. Then execute adds the common and per-call headers, enqueues the call, and
 * retries connection failures up to retryTimes. It sorts each answer into success or one error
 * type: network, server status, the parser's own server error, or parse failure. Subclasses can
 * change the headers by overriding commonHeaders.
 */
package com.baidu.duer.libcore.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.libcore.util.ToastUtil;
import com.baidu.duer.net.result.ErrorResult;
import com.baidu.duer.net.result.NetResultCallBack;
import com.baidu.duer.smartmate.Config;
import com.baidu.duer.smartmate.web.utils.WebUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asynchronous requests to the cloud server; results reach the callback on the main thread (the
 * context may be null).
 * Every url goes to the server setting (Config): a url's own scheme, host and port are replaced
 * by the setting's, and a bare path is put under it.
 */
public class BaseApi {

    /**
     * One client for all instances, so its connection pool and threads are shared.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    /**
     * OkHttp calls back on its own threads; results are posted through this handler to the main
     * thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * A full url keeps its path and query but takes the setting's scheme, host and port. Text that
     * HttpUrl.parse rejects, such as the path a or /a, is appended to the setting as /a.
     */
    public static String resolveUrl(String url) {
        HttpUrl server = HttpUrl.parse(Config.getServerUrl());
        HttpUrl target = HttpUrl.parse(url);
        if (target == null) {
            return Config.getServerUrl() + (url.startsWith("/") ? url : "/" + url);
        }
        // HttpUrl.port() always has a value (the scheme default when none is given), so the
        // target's own port is always replaced.
        return target.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port())
                .build().toString();
    }

    /**
     * Headers sent with every request of this api: the user's token, when there is one.
     */
    protected Map<String, String> commonHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        // A null token is put too; execute skips null values, so then no authorization header is
        // sent.
        headers.put("authorization", WebUtils.getToken());
        return headers;
    }

    public <T> void requestGet(Context context, String url, Map<String, ?> params,
                               BaseParser<T> parser, NetResultCallBack<T> callBack) {
        requestGet(context, null, 0, url, params, null, parser, false, callBack);
    }

    public <T> void requestGet(Context context, Object tag, String url, Map<String, ?> params,
                               BaseParser<T> parser, NetResultCallBack<T> callBack) {
        requestGet(context, tag, 0, url, params, null, parser, false, callBack);
    }

    public <T> void requestGetWithHeader(Context context, Object tag, String url,
                                         Map<String, String> headers, Map<String, ?> params,
                                         BaseParser<T> parser, NetResultCallBack<T> callBack) {
        requestGet(context, tag, 0, url, params, headers, parser, false, callBack);
    }

    /**
     * @param tag        attached to the request (may be null)
     * @param retryTimes further tries after a failed connection
     * @param toastError also show a failure as a toast
     */
    public <T> void requestGet(Context context, Object tag, int retryTimes, String url,
                               Map<String, ?> params, Map<String, String> headers,
                               BaseParser<T> parser, boolean toastError, NetResultCallBack<T> callBack) {
        // The url is resolved first, so the parse sees the server setting. Each value goes through
        // String.valueOf, so a null value is sent as the text null.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(resolveUrl(url)).newBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> param : params.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        Request.Builder request = new Request.Builder().url(urlBuilder.build()).tag(tag);
        execute(context, request, headers, retryTimes, parser, toastError, callBack);
    }

    /**
     * Posts the params as a form.
     */
    public <T> void requestPostWithStrParam(Context context, String url, Map<String, ?> params,
                                            BaseParser<T> parser, NetResultCallBack<T> callBack) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, ?> param : params.entrySet()) {
                form.add(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        Request.Builder request = new Request.Builder().url(resolveUrl(url)).post(form.build());
        // Form posts get no extra headers, no retry and no toast.
        execute(context, request, null, 0, parser, false, callBack);
    }

    private <T> void execute(final Context context, Request.Builder builder, Map<String, String> headers,
                             final int retryTimes, final BaseParser<T> parser, final boolean toastError,
                             final NetResultCallBack<T> callBack) {
        Map<String, String> allHeaders = commonHeaders(context);
        if (headers != null) {
            // Per-call headers are put after the common ones, so they win on a shared name.
            allHeaders.putAll(headers);
        }
        for (Map.Entry<String, String> header : allHeaders.entrySet()) {
            if (header.getValue() != null) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        final Request request = builder.build();
        CLIENT.newCall(request).enqueue(new Callback() {
            // The same callback object is enqueued for every retry, so this count carries over
            // across the tries of one request.
            private int tries = 0;

            @Override
            public void onFailure(Call call, IOException e) {
                // Example: retryTimes 2 gives three tries. The first two failures see tries 0 and
                // 1 and retry; the third sees 2 and reports the error. Only failures with no
                // answer come here, so an HTTP error status is never retried.
                if (tries++ < retryTimes) {
                    // The built request is reused, but a new Call is needed because an OkHttp Call
                    // runs only once.
                    CLIENT.newCall(request).enqueue(this);
                    return;
                }
                ConsoleLogger.printWarnInfo(BaseApi.class, request.url() + " failed: " + e.getMessage());
                // Status 0 marks a failure with no HTTP answer.
                deliverError(0, ErrorResult.TYPE_NET_ERROR.getCode(), ErrorResult.TYPE_NET_ERROR.getMsg());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int statusCode = response.code();
                String body;
                try {
                    // The body is read whatever the status, so a failing answer can pass its text
                    // on as the error message.
                    body = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    ConsoleLogger.printWarnInfo(BaseApi.class, request.url() + " failed: " + e.getMessage());
                    deliverError(statusCode, ErrorResult.TYPE_NET_ERROR.getCode(), ErrorResult.TYPE_NET_ERROR.getMsg());
                    return;
                }
                if (!response.isSuccessful()) {
                    // Any non-2xx status becomes a server error whose message is the raw body.
                    deliverError(statusCode, ErrorResult.TYPE_SERVER_ERROR.getCode(), body);
                    return;
                }
                final T data;
                try {
                    // Runs on the OkHttp thread. A ServerError from the parser passes on its own
                    // status and message; any other RuntimeException becomes a parse error.
                    data = parser.parse(body);
                } catch (BaseParser.ServerError error) {
                    deliverError(statusCode, error.getStatus(), error.getMessage());
                    return;
                } catch (RuntimeException e) {
                    deliverError(statusCode, ErrorResult.TYPE_PARSE_ERROR.getCode(), ErrorResult.TYPE_PARSE_ERROR.getMsg());
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // With a null callback the result is dropped.
                        if (callBack != null) {
                            callBack.doSuccess(statusCode, data);
                        }
                    }
                });
            }

            private void deliverError(final int statusCode, final int errorCode, final String msg) {
                if (toastError) {
                    ToastUtil.toastWarnning(context, msg);
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            callBack.doError(statusCode, errorCode, msg);
                        }
                    }
                });
            }
        });
    }
}
