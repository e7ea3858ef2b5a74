/*
 * Tests the OkHttpUtils builders against a local MockWebServer. Each test queues one canned
 * response, sends a request, then reads the recorded request to check the method, path, query,
 * headers or form body. Asynchronous calls use RecordingCallback, which appends each callback and
 * the kind of thread it ran on to events. idleUntilAfter then pumps the main looper until onAfter
 * has run there, so the whole callback order can be compared as one list. setUp gives the library
 * a fresh OkHttpClient before each test.
 */
package com.kszhy.http.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import com.kszhy.http.okhttp.callback.StringCallback;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The request library against a local MockWebServer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OkHttpUtilsTest {

    /**
     * A new server per test instance. It is started in setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        server.start();
        OkHttpUtils.initClient(new OkHttpClient());
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    /** Records each callback with the thread it ran on ("main" or "worker"). */
    private class RecordingCallback extends StringCallback {
        private void record(String name) {
            // A thread without a looper has a null myLooper, so any thread but the main one is
            // recorded as "worker".
            events.add(name + "@" + (Looper.myLooper() == Looper.getMainLooper() ? "main" : "worker"));
        }

        @Override public void onBefore(Request request, int id) { record("onBefore:" + id); }
        @Override public String parseNetworkResponse(Response response, int id) throws Exception {
            record("parse");
            // Delegates to StringCallback for the body text, which then arrives in onResponse.
            return super.parseNetworkResponse(response, id);
        }
        @Override public void onResponse(String response, int id) { record("onResponse:" + response); }
        @Override public void onError(Call call, Exception e, int id) { record("onError:" + e.getMessage()); }
        @Override public void onAfter(int id) { record("onAfter"); }
    }

    private void idleUntilAfter() throws InterruptedException {
        // Stops once "onAfter@main" appears, the last callback expected, or after 500 rounds of 10
        // ms.
        for (int i = 0; i < 500 && !events.contains("onAfter@main"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void get_sendsParamsAndHeaders_callbacksInOrderOnMainLooper() throws Exception {
        server.enqueue(new MockResponse().setBody("hello"));

        // The null value for "skipped" must be left out of the query, and "a b" must be encoded as
        // %20. The id 7 comes back in onBefore.
        OkHttpUtils.get().url(server.url("/story/list").toString())
                .addParams("page", "2").addParams("q", "a b").addParams("skipped", null)
                .addHeader("token", "t1").id(7).build()
                .execute(new RecordingCallback());
        idleUntilAfter();

        // takeRequest blocks until the server has recorded the request.
        RecordedRequest request = server.takeRequest();
        assertEquals("GET", request.getMethod());
        assertEquals("/story/list?page=2&q=a%20b", request.getPath());
        assertEquals("t1", request.getHeader("token"));
        // Only parsing runs on a worker thread. onBefore, onResponse and onAfter must run on the
        // main looper, in this order.
        assertEquals(List.of("onBefore:7@main", "parse@worker", "onResponse:hello@main", "onAfter@main"), events);
    }

    @Test
    public void postForm_reachesServer_synchronously() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));

        // execute() without a callback sends the request synchronously and returns the Response.
        // try-with-resources closes its body.
        try (Response response = OkHttpUtils.post().url(server.url("/comment/add").toString())
                .addParams("content", "good story").addParams("storyid", "12").build()
                .execute()) {
            assertEquals("ok", response.body().string());
        }

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertTrue(request.getHeader("Content-Type").startsWith("application/x-www-form-urlencoded"));
        // The form body joins the params in the order they were added, with the space as %20
        // rather than "+".
        assertEquals("content=good%20story&storyid=12", request.getBody().readUtf8());
    }

    @Test
    public void serverError_endsInOnErrorThenOnAfter_withoutParsing() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500).setBody("boom"));

        OkHttpUtils.get().url(server.url("/user/info").toString()).build()
                .execute(new RecordingCallback());
        idleUntilAfter();

        // With no id set, the callbacks get 0. The 500 response goes to onError with the code in
        // its message, and no "parse" entry appears.
        assertEquals(List.of("onBefore:0@main", "onError:request failed, response code is: 500@main",
                "onAfter@main"), events);
    }
}
