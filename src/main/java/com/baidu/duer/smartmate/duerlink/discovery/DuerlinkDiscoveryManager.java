/*
 * Finds devices on the local network over UDP from a background thread. Each search closes any
 * earlier socket, opens a broadcast-enabled one and starts a thread that sends the probe, waits
 * for answers until the next probe is due, and repeats until the timeout, a stop, or a newer
 * search. The searching flag and the current socket are shared between the caller and that thread;
 * closing the socket is how a stop cuts a blocked receive short. Found devices and errors are
 * posted to the main thread's handler.
 */
package com.baidu.duer.smartmate.duerlink.discovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.Config;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.out.DuerSDK;

import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Set;

/**
 * LAN discovery over UDP: a probe {"type": "discover"} goes to the discovery address of Config
 * every second; a device answers {"device_id", "client_id", "port", "mac"} from its own address.
 * Each device is reported once per search, on the main thread.
 */
public class DuerlinkDiscoveryManager {
    public static final int ERROR_SOCKET = 1;
    /**
     * Search length for the listener form; at one probe per second it sends about 30 probes.
     */
    private static final int DEFAULT_TIMEOUT_MS = 30000;
    private static final int PROBE_INTERVAL_MS = 1000;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** A device found by a search of DuerDevice's connect. */
    public interface DeviceFoundCallback {
        void onDeviceFound(DuerDevice device);
    }

    /**
     * All reports run through this handler, on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Socket of the latest search; a thread holding a different one knows it was replaced.
     */
    private volatile DatagramSocket socket;
    private volatile boolean searching = false;

    /**
     * @param context the screen or application that searches
     */
    public DuerlinkDiscoveryManager(Context context) {
    }

    public void startLanDiscovery(final IDuerlinkLanDiscoveryListener listener) {
        search(DEFAULT_TIMEOUT_MS, new DeviceFoundCallback() {
            @Override
            public void onDeviceFound(DuerDevice device) {
                // The listener form adapts the listener to a callback and also passes it on for
                // socket errors.
                listener.onDeviceFound(device);
            }
        }, listener);
    }

    public void startLanDiscovery(int timeoutMillis, DeviceFoundCallback callback) {
        // This form has no error listener, so socket failures are only logged.
        search(timeoutMillis, callback, null);
    }

    public void stopLanDiscovery() {
        // Cleared before the close, so the thread that then fails in receive sees a stop and
        // reports no error.
        searching = false;
        DatagramSocket s = socket;
        if (s != null) {
            s.close();
        }
    }

    /**
     * A new search ends the one running.
     */
    private void search(final int timeoutMillis, final DeviceFoundCallback callback,
                        final IDuerlinkLanDiscoveryListener errorListener) {
        // Stops any running search first; the closed socket makes that search's thread end.
        stopLanDiscovery();
        final DatagramSocket s;
        try {
            s = new DatagramSocket();
            // Broadcast must be enabled for the probe to be sent to a broadcast address.
            s.setBroadcast(true);
        } catch (IOException e) {
            // A socket that cannot be opened is reported straight away and no thread starts.
            reportError(errorListener, e);
            return;
        }
        socket = s;
        searching = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    probe(s, timeoutMillis, callback);
                } catch (IOException e) {
                    // Errors are reported only for the current, still-running search; a close from
                    // stopLanDiscovery or a newer search ends the thread without a report.
                    if (socket == s && searching) {
                        reportError(errorListener, e);
                    }
                } finally {
                    // Closed here too, so a search that ends by timeout releases its port.
                    s.close();
                }
            }
        }, "DuerlinkDiscovery").start();
    }

    private void probe(DatagramSocket s, int timeoutMillis, final DeviceFoundCallback callback) throws IOException {
        byte[] probe = "{\"type\":\"discover\"}".getBytes(UTF_8);
        // Host and port are read once per search, so a Config change applies from the next search
        // on.
        InetAddress target = InetAddress.getByName(Config.getDiscoveryHost());
        DatagramPacket probePacket = new DatagramPacket(probe, probe.length, target, Config.getDiscoveryPort());
        // receive cuts an answer longer than 2048 bytes to this size.
        byte[] buffer = new byte[2048];
        // Device ids already reported in this search; every search starts with an empty set.
        Set<String> found = new HashSet<>();
        long end = System.currentTimeMillis() + timeoutMillis;
        while (searching && socket == s && System.currentTimeMillis() < end) {
            s.send(probePacket);
            // With a 30000 ms timeout and a probe sent at 29500 ms, nextProbe is capped at 30000
            // ms, so the last wait ends with the search.
            long nextProbe = Math.min(end, System.currentTimeMillis() + PROBE_INTERVAL_MS);
            long wait;
            // Each receive waits only the time left until the next probe, at most
            // PROBE_INTERVAL_MS, so the int cast stays in range.
            while (searching && (wait = nextProbe - System.currentTimeMillis()) > 0) {
                s.setSoTimeout((int) wait);
                DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                try {
                    s.receive(answer);
                } catch (SocketTimeoutException e) {
                    // No answer before the next probe is due: go back and send it.
                    break;
                }
                JSONObject info;
                try {
                    info = new JSONObject(new String(answer.getData(), 0, answer.getLength(), UTF_8));
                } catch (Exception e) {
                    continue; // not a device's answer
                }
                String deviceId = info.optString("device_id");
                // Answers without a device id, and repeats of one already reported, are skipped.
                if (TextUtils.isEmpty(deviceId) || !found.add(deviceId)) {
                    continue;
                }
                // The device's IP comes from the packet's sender, not from the answer's body.
                report(callback, info, answer.getAddress().getHostAddress());
            }
        }
    }

    private void report(final DeviceFoundCallback callback, final JSONObject info, final String ip) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the post runs, so a device queued just before stopLanDiscovery is
                // not reported.
                if (!searching) {
                    return;
                }
                DuerDevice device = DuerSDK.obtainDevice(info.optString("device_id"), info.optString("client_id"));
                device.setIp(ip);
                // A missing port gives 0 and a missing mac gives null.
                device.setPort(info.optInt("port"));
                device.setMacAddress(info.optString("mac", null));
                callback.onDeviceFound(device);
            }
        });
    }

    private void reportError(final IDuerlinkLanDiscoveryListener listener, IOException e) {
        ConsoleLogger.printWarnInfo(DuerlinkDiscoveryManager.class, "discovery failed: " + e.getMessage());
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Every socket failure reaches the listener as ERROR_SOCKET; its cause goes only
                // to the log.
                listener.onSearchError(ERROR_SOCKET);
            }
        });
    }
}
