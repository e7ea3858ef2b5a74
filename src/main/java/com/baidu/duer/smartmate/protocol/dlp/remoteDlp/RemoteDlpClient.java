/*
 * Keeps one cloud channel to a device over an OkHttp WebSocket. connect builds a client and a
 * request whose URL carries client_id, device_id and cuid as query parameters and whose
 * authorization header carries the access token. Socket callbacks arrive on OkHttp's threads, and
 * every listener event is posted to the main looper. Two volatile flags hold the shared state:
 * connected is true from onOpen until stop or loss, and stopped marks that the channel has ended,
 * so lost reports at most once and a stop after a loss reports nothing. requestServerStatus is a
 * separate HTTP GET to /dlp/status with the same query and does not use the socket.
 */
package com.baidu.duer.smartmate.protocol.dlp.remoteDlp;

import android.os.Handler;
import android.os.Looper;

import com.baidu.duer.libcore.api.BaseApi;
import com.baidu.duer.libcore.api.BaseParser;
import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.net.result.NetResultCallBack;
import com.baidu.duer.smartmate.out.oauth.IResponseWithParamCallback;
import com.baidu.duer.smartmate.protocol.dlp.remoteDlp.bean.ServerStatus;
import com.baidu.duer.smartmate.proxy.IConnectionListener;
import com.baidu.duer.smartmate.proxy.IMessageListener;
import com.baidu.duer.smartmate.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The cloud channel to a device: a WebSocket on the server setting (/dlp/connect), opened with
 * the user's token, carrying the same JSON messages as the LAN channel. Events reach the listeners
 * on the main thread.
 */
public class RemoteDlpClient {
    /** Send outcomes. */
    public static final int SEND_OK = 0;
    /**
     * The socket refused the text, as OkHttp does when the socket is closing or closed or its
     * outgoing queue is full.
     */
    public static final int SEND_FAILED = 1;
    /**
     * The channel is not up, or connect has not yet created a socket.
     */
    public static final int SEND_NOT_CONNECTED = 2;

    /** Outcome of a send: SEND_OK, SEND_FAILED or SEND_NOT_CONNECTED. */
    public interface SendCallback {
        /**
         * Always called on the main thread, even though the status is known at once.
         */
        void onStatus(int status);
    }

    private final String accessToken;
    private final String clientId;
    private final String deviceId;
    private final String cuid;
    /**
     * Used as the connect timeout of the HTTP upgrade; the read timeout is set to zero, so an idle
     * open socket is never dropped for silence.
     */
    private final int connectTimeoutMillis;
    /**
     * When true, OkHttp pings every 30 s and fails the socket when a pong does not come back,
     * which reaches onFailure and then lost.
     */
    private final boolean keepAlive;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile IConnectionListener connectionListener;
    private volatile IMessageListener messageListener;
    /**
     * Set from newWebSocket's return value; the callbacks use their own socket parameter instead.
     */
    private volatile WebSocket webSocket;
    private volatile boolean connected = false;
    private volatile boolean stopped = false;

    /**
     * @param keepAlive ping the server every 30 s while connected
     */
    public RemoteDlpClient(String accessToken, String clientId, String deviceId, String cuid,
                           int connectTimeoutMillis, boolean keepAlive, IConnectionListener connectionListener) {
        this.accessToken = accessToken;
        this.clientId = clientId;
        this.deviceId = deviceId;
        this.cuid = cuid;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.keepAlive = keepAlive;
        this.connectionListener = connectionListener;
    }

    public void setMessageListener(IMessageListener messageListener) {
        this.messageListener = messageListener;
    }

    /**
     * Returns at once; the outcome arrives as onConnected or onConnectionFailed. stopped is never
     * cleared, so after stop or a loss a new connect is cancelled in onOpen and reports nothing.
     */
    public void connect() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(connectTimeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .pingInterval(keepAlive ? 30 : 0, TimeUnit.SECONDS)
                .build();
        // The access token goes in a Bearer authorization header.
        Request request = new Request.Builder()
                .url(url("/dlp/connect"))
                .header("authorization", "Bearer " + accessToken)
                .build();
        webSocket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                // stop came while the upgrade was in flight: cancel drops the socket without a
                // close handshake and no onConnected is raised; the resulting failure reaches
                // lost, which returns because stopped is set.
                if (stopped) {
                    socket.cancel();
                    return;
                }
                // Set before onConnected is posted, so a listener that sends from onConnected
                // finds the channel up.
                connected = true;
                post(new Runnable() {
                    @Override
                    public void run() {
                        IConnectionListener listener = connectionListener;
                        if (listener != null) {
                            listener.onConnected();
                        }
                    }
                });
            }

            @Override
            public void onMessage(WebSocket socket, final String text) {
                // Only text frames are handled; binary frames go to WebSocketListener's empty
                // default.
                post(new Runnable() {
                    @Override
                    public void run() {
                        IMessageListener listener = messageListener;
                        if (listener != null) {
                            listener.onMessage(text);
                        }
                    }
                });
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                // Answers the server's close with code 1000 to finish the close handshake, then
                // treats the close as a loss: onDisconnected if the channel was up, else
                // onConnectionFailed.
                socket.close(1000, null);
                lost();
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                // Covers both a failed upgrade and a socket that broke after opening; lost tells
                // the two apart by connected.
                ConsoleLogger.printWarnInfo(RemoteDlpClient.class, "channel failed: " + t.getMessage());
                lost();
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public void send(String message, final SendCallback callback) {
        WebSocket socket = webSocket;
        // Not connected gives SEND_NOT_CONNECTED without touching the socket; connected and send
        // returning true gives SEND_OK, which means queued by OkHttp, not delivered.
        final int status = !connected || socket == null ? SEND_NOT_CONNECTED
                : socket.send(message) ? SEND_OK : SEND_FAILED;
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onStatus(status);
                }
            });
        }
    }

    /**
     * Drops the channel silently: the listeners hear nothing more.
     */
    public void disconnect() {
        // Listeners are cleared before stop, so the onDisconnected that stop posts finds no
        // listener.
        connectionListener = null;
        messageListener = null;
        stop();
    }

    /**
     * Closes the channel; the listener hears onDisconnected if it was up.
     */
    public void stop() {
        // Set first, so the onClosing or onFailure that this close causes is ignored by lost.
        stopped = true;
        WebSocket socket = webSocket;
        if (socket != null) {
            // Starts a normal close with code 1000; if connect never ran there is no socket to
            // close.
            socket.close(1000, "stop");
        }
        // Only a channel that was up reports onDisconnected; a stop before onOpen reports nothing.
        if (connected) {
            connected = false;
            notifyDisconnected();
        }
    }

    /**
     * Asks the server whether the device is online.
     */
    public void requestServerStatus(final IResponseWithParamCallback<ServerStatus> callback) {
        // The result goes to the callback's onSuccess or onError; a null callback drops it, and
        // doError's HTTP status code is not passed on.
        new BaseApi().requestGet(null, url("/dlp/status"), new HashMap<String, String>(),
                new BaseParser<ServerStatus>(ServerStatus.class), new NetResultCallBack<ServerStatus>() {
                    @Override
                    public void doSuccess(int statusCode, ServerStatus data) {
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }

                    @Override
                    public void doError(int statusCode, int errorCode, String errorMsg) {
                        if (callback != null) {
                            callback.onError(errorCode, errorMsg);
                        }
                    }
                });
    }

    /**
     * The server base plus path goes through BaseApi.resolveUrl and must give a valid URL for
     * HttpUrl.parse; null values are skipped, so a null cuid just leaves cuid out of the query,
     * and addQueryParameter percent-encodes each value.
     */
    private String url(String path) {
        Map<String, String> params = new HashMap<>();
        params.put("client_id", clientId);
        params.put("device_id", deviceId);
        params.put("cuid", cuid);
        HttpUrl.Builder builder = HttpUrl.parse(BaseApi.resolveUrl(WebUtils.getServerUrl() + path)).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                builder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        return builder.build().toString();
    }

    /**
     * The channel ended without stop: a failure before it was up, else a disconnect.
     */
    private void lost() {
        // Example: a socket that opened and later fails has connected true, so onDisconnected is
        // posted; a refused upgrade has connected false, so onConnectionFailed is posted. A second
        // call returns here.
        if (stopped) {
            return;
        }
        stopped = true;
        if (connected) {
            connected = false;
            notifyDisconnected();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    IConnectionListener listener = connectionListener;
                    if (listener != null) {
                        listener.onConnectionFailed();
                    }
                }
            });
        }
    }

    private void notifyDisconnected() {
        post(new Runnable() {
            @Override
            public void run() {
                IConnectionListener listener = connectionListener;
                if (listener != null) {
                    listener.onDisconnected();
                }
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
