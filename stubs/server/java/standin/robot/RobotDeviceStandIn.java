/*
 * Stand-in for the robot device (the smart speaker that the app's robot screens drive), on this
 * machine's loopback: it answers LAN discovery on a UDP port and serves the device's JSON message
 * channel on a TCP port, as the SDK's LocalDlpClient speaks it. Its player is plain state: a list
 * of items and the one it plays, playing or paused, its position moving each second (reported) to
 * the item's length and on to the next. A link it is given is an item of its list, or it opens it
 * (the backend stand-in's list of that link's item); it shows the item (RenderPlayerInfo), moves in
 * the list on NEXT/PREVIOUS and shows the list on SHOW_PLAYLIST (RenderAudioList). The backend
 * stand-in has it play the list the server commands (find, play).
 * On the third-party channel it answers the app's system-info request with its wifi name (hex) and
 * a sleep-mode cancel with {"sleepyStatus":1}. It is not the device's software.
 */
package standin.robot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RobotDeviceStandIn implements Closeable {
    private static final Map<String, RobotDeviceStandIn> DEVICES = new ConcurrentHashMap<>();
    private final String deviceId;
    private final String clientId;
    private final DatagramSocket discovery;
    private final ServerSocket channel;
    private final List<String> received = new CopyOnWriteArrayList<>();
    private volatile String token = "item-" + UUID.randomUUID();
    private volatile JsonObject shown;
    private volatile OutputStream client;
    private volatile boolean playing = true;
    /** The list it plays from ({"audioItemId","title","url","length"} each), its item, the position. */
    private volatile JsonArray list = new JsonArray();
    private volatile int index;
    private volatile long offset;

    public RobotDeviceStandIn(String deviceId, String clientId) throws IOException {
        this.deviceId = deviceId;
        this.clientId = clientId;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        discovery = new DatagramSocket(0, loopback);
        channel = new ServerSocket(0, 1, loopback);
        start(this::answerDiscovery);
        start(this::serveChannel);
        start(this::progress);
        DEVICES.put(deviceId, this);
    }

    /** The device of that id while it runs, else null. */
    public static RobotDeviceStandIn find(String deviceId) {
        return DEVICES.get(deviceId);
    }

    /** Plays {"list":[{"audioItemId","title","url","length"}, ...],"index":n}, as the server commands. */
    public synchronized void play(String playList) throws IOException {
        JsonObject json = new JsonParser().parse(playList).getAsJsonObject();
        play(json.getAsJsonArray("list"), json.get("index").getAsInt());
    }

    /** The audioItemId of the item it plays, null before any. */
    public String getPlaying() {
        JsonObject render = shown;
        return render == null ? null : render.get("audioItemId").getAsString();
    }

    /** Where discovery probes must go. */
    public String getHost() {
        return discovery.getLocalAddress().getHostAddress();
    }

    public int getDiscoveryPort() {
        return discovery.getLocalPort();
    }

    /** The messages the app sent, in order. */
    public List<String> getReceived() {
        return received;
    }

    /** Sends a message of the device to the app. */
    public void push(String namespace, String name, JsonObject payload) throws IOException {
        JsonObject header = new JsonObject();
        header.addProperty("namespace", namespace);
        header.addProperty("name", name);
        header.addProperty("messageId", UUID.randomUUID().toString());
        JsonObject message = new JsonObject();
        message.add("header", header);
        message.add("payload", payload);
        JsonObject toClient = new JsonObject();
        toClient.add("to_client", message);
        OutputStream out = client;
        if (out == null) {
            throw new IOException("no app connected");
        }
        synchronized (this) {
            out.write((toClient + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    @Override
    public void close() throws IOException {
        DEVICES.remove(deviceId, this);
        discovery.close();
        channel.close();
        OutputStream out = client;
        if (out != null) {
            out.close();
        }
    }

    private void answerDiscovery() {
        byte[] buffer = new byte[1024];
        while (!discovery.isClosed()) {
            try {
                DatagramPacket probe = new DatagramPacket(buffer, buffer.length);
                discovery.receive(probe);
                String text = new String(probe.getData(), 0, probe.getLength(), StandardCharsets.UTF_8);
                if (!text.contains("\"discover\"")) {
                    continue;
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("device_id", deviceId);
                answer.addProperty("client_id", clientId);
                answer.addProperty("port", channel.getLocalPort());
                answer.addProperty("mac", "02:00:00:00:00:01");
                byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
                discovery.send(new DatagramPacket(bytes, bytes.length, probe.getSocketAddress()));
            } catch (IOException e) {
                return; // closed
            }
        }
    }

    /** One app at a time: hello, then a message a line until it leaves. */
    private void serveChannel() {
        while (!channel.isClosed()) {
            try (Socket socket = channel.accept()) {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                OutputStream out = socket.getOutputStream();
                JsonObject hello = new JsonParser().parse(reader.readLine()).getAsJsonObject();
                boolean accepted = deviceId.equals(hello.get("device_id").getAsString())
                        && hello.get("encrypt_mode").getAsInt() == 0;
                out.write(("{\"status\":" + (accepted ? 0 : 1) + "}\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                if (!accepted) {
                    continue;
                }
                client = out;
                String line;
                while ((line = reader.readLine()) != null) {
                    received.add(line);
                    handle(new JsonParser().parse(line).getAsJsonObject().getAsJsonObject("to_server"));
                }
                client = null;
            } catch (IOException | RuntimeException e) {
                client = null;
            }
        }
    }

    private void handle(JsonObject message) throws IOException {
        JsonObject header = message.getAsJsonObject("header");
        String name = header.get("name").getAsString();
        JsonElement payload = message.get("payload");
        if ("GetStatus".equals(name)) {
            pushStatus();
        } else if ("LinkClicked".equals(name)) {
            String url = payload.getAsJsonObject().get("url").getAsString();
            for (int i = 0; i < list.size(); i++) {
                if (url.equals(list.get(i).getAsJsonObject().get("url").getAsString())) {
                    play(list, i);
                    return;
                }
            }
            try (InputStream in = new URL(url).openStream()) {
                JsonElement result = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().get("result");
                if (result.isJsonObject()) {
                    play(result.toString());
                }
            } catch (IOException e) {
                // a link it cannot open plays nothing
            }
        } else if ("GetRenderPlayerInfo".equals(name) && shown != null) {
            push("dlp.screen", "RenderPlayerInfo", shown);
        } else if ("dlp.thirdparty".equals(header.get("namespace").getAsString())) {
            JsonObject answer = new JsonObject();
            if ("KSSystemInfo".equals(name)) {
                answer.addProperty("wifiName", "6b6169736875"); // "kaishu"
            } else if ("KSCancelSleepy".equals(name)) {
                answer.addProperty("sleepyStatus", 1);
            } else {
                return;
            }
            push("dlp.thirdparty", name, answer);
        } else if ("ButtonClicked".equals(name) && payload.isJsonObject()) {
            String button = payload.getAsJsonObject().get("name").getAsString();
            int to = index + ("NEXT".equals(button) ? 1 : -1);
            if ("PLAY_PAUSE".equals(button)) {
                playing = !playing;
                report(playing ? "PlaybackResumed" : "PlaybackPaused");
                pushStatus();
            } else if (("NEXT".equals(button) || "PREVIOUS".equals(button)) && shown != null && to >= 0 && to < list.size()) {
                play(list, to);
            } else if ("SHOW_PLAYLIST".equals(button)) {
                JsonObject render = new JsonObject();
                render.addProperty("token", token);
                render.add("list", list);
                push("dlp.screen", "RenderAudioList", render);
            }
        }
    }

    private synchronized void play(JsonArray items, int at) throws IOException {
        list = items;
        index = at;
        offset = 0;
        token = "item-" + UUID.randomUUID();
        playing = true;
        report("PlaybackStarted");
        JsonObject item = items.get(at).getAsJsonObject();
        JsonObject render = new JsonObject();
        render.addProperty("token", token);
        render.add("audioItemId", item.get("audioItemId"));
        JsonObject content = new JsonObject();
        content.add("mediaLengthInMilliseconds", item.get("length"));
        render.add("content", content);
        render.add("controls", new JsonArray());
        shown = render;
        push("dlp.screen", "RenderPlayerInfo", render);
    }

    /** Each second that it plays an item: the position moves and is reported; at the end the next item plays. */
    private void progress() {
        while (!channel.isClosed()) {
            try {
                Thread.sleep(1000);
                synchronized (this) {
                    if (!playing || shown == null || client == null) {
                        continue;
                    }
                    offset += 1000;
                    if (offset < list.get(index).getAsJsonObject().get("length").getAsLong()) {
                        report("ProgressReportIntervalElapsed");
                    } else if (index + 1 < list.size()) {
                        play(list, index + 1);
                    } else {
                        playing = false;
                        report("PlaybackFinished");
                        pushStatus();
                    }
                }
            } catch (InterruptedException | IOException e) {
                // the app left: the next second tries again
            }
        }
    }

    private void report(String name) throws IOException {
        JsonObject info = new JsonObject();
        info.addProperty("token", token);
        info.addProperty("offsetInMilliseconds", offset);
        push("dlp.audio_player", name, info);
    }

    private void pushStatus() throws IOException {
        JsonObject status = new JsonObject();
        status.addProperty("token", token);
        status.addProperty("playerActivity", playing ? "PLAYING" : "PAUSED");
        push("dlp.audio_player", "AudioPlayerStatus", status);
    }

    private static void start(Runnable loop) {
        Thread thread = new Thread(loop, "RobotDeviceStandIn");
        thread.setDaemon(true);
        thread.start();
    }
}
