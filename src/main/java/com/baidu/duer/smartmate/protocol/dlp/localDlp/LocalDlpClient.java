/*
 * Keeps one LAN channel to a device over a plain TCP socket. connect starts a thread that dials,
 * writes the hello line and waits for the answer; only on status 0 does it mark itself connected,
 * and then the same thread reads lines until the stream ends or the socket is closed. Outgoing
 * lines go through a single writer thread, so they keep the order of the send calls. The caller's
 * thread and the channel thread share the socket and the connected and stopped flags: stop and
 * disconnect close the socket under the reader, and stopped keeps a teardown that stop caused from
 * raising a failure event.
 */
package com.baidu.duer.smartmate.protocol.dlp.localDlp;

import android.os.Handler;
import android.os.Looper;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.proxy.IConnectionListener;
import com.baidu.duer.smartmate.proxy.IMessageListener;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The LAN channel to a device: a TCP connection carrying one JSON message a line. The client
 * opens with {"device_id", "encrypt_mode"}; the device answers {"status": 0} when it is that
 * device and takes that mode, and the channel is up. Events reach the listeners on the main thread.
 */
public class LocalDlpClient {
    /**
     * Bounds only the TCP dial; no read timeout is set, so the handshake read and later reads
     * block until a line arrives or the socket is closed.
     */
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final String ip;
    private final int port;
    /**
     * Every listener event is posted here, so listeners run on the Android main thread in the
     * order the events were posted.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread, so writes keep the order in which send queued them; close shuts it down, after
     * which it takes no new tasks.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    /**
     * Volatile because the caller's thread writes these and posted runnables read them when they
     * run; disconnect nulls them to mute events that are already queued.
     */
    private volatile IConnectionListener connectionListener;
    private volatile IMessageListener messageListener;
    /**
     * Read only when runChannel builds the hello, so set this and the device id before connect.
     */
    private byte encryptMode;
    private byte[] deviceId = new byte[0];
    /**
     * Published by the channel thread before it dials, so a stop during the dial or a blocked read
     * can close it.
     */
    private volatile Socket socket;
    /**
     * True only from a status-0 answer until stop; send checks it before queueing anything.
     */
    private volatile boolean connected = false;
    /**
     * Never cleared once set: after stop, a later connect dials and handshakes, then closes
     * without raising onConnected or onConnectionFailed.
     */
    private volatile boolean stopped = false;

    public LocalDlpClient(String ip, int port, IConnectionListener connectionListener) {
        this.ip = ip;
        this.port = port;
        this.connectionListener = connectionListener;
    }

    public void setMessageListener(IMessageListener messageListener) {
        this.messageListener = messageListener;
    }

    public void setEncryptMode(byte encryptMode) {
        this.encryptMode = encryptMode;
    }

    public void setDeviceId(byte[] deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Returns at once; each call starts a new thread, and the outcome arrives as onConnected or
     * onConnectionFailed on the main thread.
     */
    public void connect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runChannel();
            }
        }, "LocalDlpClient").start();
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * @return false when the channel is down; else the message is queued for writing
     */
    public boolean send(String message) {
        // True means only that the line was queued; a write that fails later is just logged and
        // the caller is not told.
        if (!connected) {
            return false;
        }
        // The device splits messages at newlines, so a message holding a newline would reach it as
        // two lines.
        final byte[] line = (message + "\n").getBytes(UTF_8);
        writer.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The socket is read when the write runs; if stop closed it meanwhile, the
                    // write throws and is only logged.
                    OutputStream out = socket.getOutputStream();
                    out.write(line);
                    out.flush();
                } catch (IOException e) {
                    ConsoleLogger.printWarnInfo(LocalDlpClient.class, "send failed: " + e.getMessage());
                }
            }
        });
        return true;
    }

    /**
     * Drops the channel silently: the listeners hear nothing more.
     */
    public void disconnect() {
        // Listeners are cleared before stop, so the onDisconnected that stop posts finds no
        // listener, and queued messages are dropped the same way.
        connectionListener = null;
        messageListener = null;
        stop();
    }

    /**
     * Closes the channel; the listener hears onDisconnected if it was up.
     */
    public void stop() {
        // Set first, so the channel thread, whose read then fails because of the close, neither
        // calls stop again nor reports a failure.
        stopped = true;
        // Captured before clearing, so only a channel that was up reports onDisconnected; a stop
        // during the handshake, or a second stop, posts nothing.
        boolean wasConnected = connected;
        connected = false;
        // Closing the socket ends the reader's blocked readLine with an IOException or null, which
        // ends the channel thread.
        close();
        if (wasConnected) {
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
    }

    /**
     * Runs on the thread connect started and owns the whole life of the socket: dial, handshake,
     * read loop, and the teardown that follows a loss.
     */
    private void runChannel() {
        BufferedReader reader;
        try {
            Socket s = new Socket();
            // Assigned before connect, so a stop during the dial can close the socket and abort
            // it.
            socket = s;
            s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT_MS);
            JSONObject hello = new JSONObject();
            // The device id bytes are decoded as UTF-8 into the hello's device_id string.
            hello.put("device_id", new String(deviceId, UTF_8));
            hello.put("encrypt_mode", encryptMode);
            s.getOutputStream().write((hello.toString() + "\n").getBytes(UTF_8));
            s.getOutputStream().flush();
            reader = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF_8));
            // The first line is the handshake answer; null means the device closed before
            // answering.
            String answer = reader.readLine();
            // A non-JSON answer throws JSONException and a missing status counts as -1, so both
            // are refusals like any non-zero status: {"status":1} fails, {"status":0} passes.
            if (answer == null || new JSONObject(answer).optInt("status", -1) != 0) {
                throw new IOException("refused: " + answer);
            }
        } catch (Exception e) {
            ConsoleLogger.printWarnInfo(LocalDlpClient.class, "connect " + ip + ":" + port + " failed: " + e.getMessage());
            close();
            // A failure that stop itself caused raises no onConnectionFailed.
            if (!stopped) {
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
            return;
        }
        // stop may have run while the handshake succeeded; it saw connected false and posted
        // nothing, so the socket is closed here silently.
        if (stopped) {
            close();
            return;
        }
        // Set before onConnected is posted, so a listener that calls send from onConnected finds
        // the channel up.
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
        try {
            String line;
            // Each line becomes one onLocalMessage on the main thread; a null line means the
            // device closed its end.
            while ((line = reader.readLine()) != null) {
                final String message = line;
                post(new Runnable() {
                    @Override
                    public void run() {
                        IMessageListener listener = messageListener;
                        if (listener != null) {
                            listener.onLocalMessage(message);
                        }
                    }
                });
            }
        } catch (IOException e) {
            // The same IOException arrives when stop closes the socket, so this is logged only at
            // info level.
            ConsoleLogger.printInfo(LocalDlpClient.class, "channel closed: " + e.getMessage());
        }
        // The device closed or the read failed without stop: connected is still true, so stop
        // closes up and posts onDisconnected; when stop caused the end it has already done this.
        if (!stopped) {
            stop();
        }
    }

    /**
     * Shared by stop and the failure paths; writes already queued still run, fail on the closed
     * socket and are only logged.
     */
    private void close() {
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
        writer.shutdown();
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
