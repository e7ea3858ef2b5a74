/*
 * Stand-in for Orvibo's AP configuration helper (homateap.orvibo.com.config), which no registry
 * serves. It talks to the hub's access point over TCP, one text line a message, at the address
 * given to setGateway; no hub is here, so until one is set every connect fails.
 */
package homateap.orvibo.com.config;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HomateApHelper {
    private static final int TIMEOUT_MS = 5000;
    private static HomateApHelper instance;
    private static String gatewayHost;
    private static int gatewayPort;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private Socket socket;
    private boolean debug;

    public static synchronized HomateApHelper getInstance(Context context) {
        if (instance == null) {
            instance = new HomateApHelper();
        }
        return instance;
    }

    public static synchronized void setGateway(String host, int port) {
        gatewayHost = host;
        gatewayPort = port;
    }

    /**
     * @param debug log each call
     */
    public void initSdk(boolean debug) {
        this.debug = debug;
    }

    /** Listeners hear the outcome on the helper's thread. */
    public void homemateConnect(final HomemateConnectResultListener listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                closeSocket();
                ErrorCode result = ErrorCode.SUCCESS;
                try {
                    if (gatewayHost == null) {
                        throw new IOException("no gateway set");
                    }
                    Socket s = new Socket();
                    s.connect(new InetSocketAddress(gatewayHost, gatewayPort), TIMEOUT_MS);
                    socket = s;
                } catch (IOException e) {
                    result = ErrorCode.CONNECT_FAILED;
                }
                log("connect: " + result);
                listener.OnConnect(result);
            }
        });
    }

    public void homemateClose(final HomemateCloseResultListener listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                ErrorCode result = socket == null ? ErrorCode.NOT_CONNECTED : ErrorCode.SUCCESS;
                closeSocket();
                log("close: " + result);
                listener.OnClose(result);
            }
        });
    }

    public void homemateSend(final String data, final HomemateSendResultListener listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                ErrorCode result = ErrorCode.SUCCESS;
                if (socket == null) {
                    result = ErrorCode.NOT_CONNECTED;
                } else {
                    try {
                        OutputStream out = socket.getOutputStream();
                        out.write((data + "\n").getBytes("UTF-8"));
                        out.flush();
                    } catch (IOException e) {
                        result = ErrorCode.SEND_FAILED;
                    }
                }
                log("send: " + result);
                listener.OnSend(result);
            }
        });
    }

    private void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
            socket = null;
        }
    }

    private void log(String msg) {
        if (debug) {
            Log.d("HomateApHelper", msg);
        }
    }
}
