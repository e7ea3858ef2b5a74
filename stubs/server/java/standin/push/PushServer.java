/*
 * Stand-in for the push server that the push core (cn.jiguang) talks to, run in-process on this
 * machine (okhttp3 MockWebServer). It is not the real service: it registers each device under a new
 * uid, answers a heartbeat with the custom messages queued for that device and the delay of the
 * next heartbeat, and takes the gzip-compressed reports. It logs each request on standard error.
 */
package standin.push;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class PushServer {

    /** Delay of a device's next heartbeat, given in each heartbeat's answer. */
    public static final long HEARTBEAT_MS = 2000;

    private final MockWebServer web = new MockWebServer();
    private final AtomicLong lastUid = new AtomicLong(1000);
    /** uid -> the messages waiting for its next heartbeat */
    private final Map<Long, List<JSONObject>> queues = new ConcurrentHashMap<>();

    public void start() throws IOException {
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return answer(request);
                } catch (Exception e) {
                    log(request.getPath() + ": " + e);
                    return new MockResponse().setResponseCode(400).setBody(String.valueOf(e));
                }
            }
        });
        web.start();
    }

    /** e.g. "http://localhost:38212" (the core adds "/register", ...). */
    public String url() {
        String url = web.url("/").toString();
        return url.substring(0, url.length() - 1);
    }

    /**
     * Queues a custom message for every device registered so far; each gets it with its next
     * heartbeat.
     *
     * @return the number of devices it is queued for
     */
    public int send(String message) {
        JSONObject msg = new JSONObject(true);
        msg.put("message", message);
        for (List<JSONObject> queue : queues.values()) {
            queue.add(msg);
        }
        log("message queued for " + queues.size() + " device(s): " + message);
        return queues.size();
    }

    private MockResponse answer(RecordedRequest request) throws IOException {
        HttpUrl url = request.getRequestUrl();
        switch (url.encodedPath()) {
            case "/register": {
                long uid = lastUid.incrementAndGet();
                queues.put(uid, new CopyOnWriteArrayList<>());
                log("register " + url.queryParameter("pkg") + " (sdk " + url.queryParameter("sdk") + "): uid " + uid);
                JSONObject answer = new JSONObject(true);
                answer.put("uid", uid);
                return json(answer);
            }
            case "/heartbeat": {
                long uid = Long.parseLong(url.queryParameter("uid"));
                List<JSONObject> queue = queues.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>());
                JSONArray msgs = new JSONArray();
                while (!queue.isEmpty()) {
                    msgs.add(queue.remove(0));
                }
                log("heartbeat uid " + uid + ": " + msgs.size() + " message(s)");
                JSONObject answer = new JSONObject(true);
                answer.put("msgs", msgs);
                answer.put("interval", HEARTBEAT_MS);
                return json(answer);
            }
            case "/report": {
                byte[] body = request.getBody().readByteArray();
                if (!"gzip".equals(request.getHeader("Content-Encoding"))) {
                    throw new IOException("report not gzip-compressed");
                }
                JSONArray reports = JSON.parseArray(new String(gunzip(body), StandardCharsets.UTF_8));
                StringBuilder actions = new StringBuilder();
                for (int i = 0; i < reports.size(); i++) {
                    JSONObject report = reports.getJSONObject(i);
                    // an event of an sdk, or a package added or removed
                    actions.append(i == 0 ? "" : ", ").append(report.containsKey("pkg")
                            ? report.getString("action") + " " + report.getString("pkg")
                            : report.getString("sdk") + " " + report.getString("action"));
                }
                log("report uid " + url.queryParameter("uid") + " (gzip, " + body.length + " bytes): "
                        + reports.size() + " report(s): " + actions);
                return json(new JSONObject());
            }
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static MockResponse json(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(JSON.toJSONString(body));
    }

    private static void log(String line) {
        System.err.println("push server: " + line);
    }
}
