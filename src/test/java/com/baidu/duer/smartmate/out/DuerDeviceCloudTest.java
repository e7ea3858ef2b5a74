/*
 * Robolectric tests of DuerDevice against a MockWebServer, whose Cloud dispatcher answers the
 * oauth, token refresh, unbind, device list and channel paths. setUp points Config's server URL at
 * that server, clears the WebUtils token and initializes DuerSDK, and tearDown undoes both. SDK
 * callbacks append strings such as "oauth ok" or "privilege 0" to results, and await polls that
 * list while running the main looper. bound holds the cuids the cloud treats as bound, and
 * expiresIn sets the lifetime of each token it issues, so each test steers both from the test
 * thread.
 */
package com.baidu.duer.smartmate.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.baidu.duer.net.result.ErrorResult;
import com.baidu.duer.smartmate.Config;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.out.oauth.IOauthCallback;
import com.baidu.duer.smartmate.out.oauth.IResponseCallback;
import com.baidu.duer.smartmate.proxy.IConnectionListener;
import com.baidu.duer.smartmate.proxy.controller.DCSDataObserver;
import com.baidu.duer.smartmate.web.utils.WebUtils;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.BooleanSupplier;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DuerDevice against the cloud (HomeApi, UserApi, the remote channel) on a local MockWebServer. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class DuerDeviceCloudTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer cloud = new MockWebServer();
    /**
     * Written on the server's dispatcher thread and read on the test thread, hence a copy-on-write
     * set.
     */
    private final Set<String> bound = new CopyOnWriteArraySet<>();
    private final List<String> results = new CopyOnWriteArrayList<>();
    /**
     * Read by the dispatcher thread when it builds a token answer, so writes from a test must be
     * visible there.
     */
    private volatile long expiresIn = 3600;

    @Before
    public void setUp() throws Exception {
        // The dispatcher is set before start so that no request reaches the server's default one.
        cloud.setDispatcher(new Cloud());
        cloud.start();
        Config.setServerUrl(cloud.url("/").toString());
        // Cleared so the SDK starts with no login held over from an earlier test.
        WebUtils.setToken(null);
        DuerSDK.initialize(app);
    }

    @After
    public void tearDown() throws Exception {
        DuerSDK.uninitialize(app);
        cloud.shutdown();
    }

    @Test
    public void oauthBindsDevice_unoauthUnbindsIt() throws Exception {
        DuerDevice device = DuerSDK.obtainDevice("robot-2", "client-2");
        login(device);
        assertTrue(DuerSDK.isLogin());
        // A fresh Cloud's counter starts at 0, so the first oauth issues tok-1, which the SDK
        // keeps as "Bearer tok-1".
        assertEquals("Bearer tok-1", WebUtils.getToken());

        device.privilegeOauth(app, record("privilege"));
        await("privilege 0");

        device.unoauth(record("unoauth"));
        await("unoauth 0");
        // After the unbind the cloud drops the cuid, and the device is gone from DuerApp's device
        // map too.
        assertNull(DuerApp.getInstance().getDeviceByDeviceId("robot-2"));

        device.privilegeOauth(app, record("privilege"));
        // The cuid is no longer in bound, so this time the privilege check ends with
        // TYPE_DEVICE_NOT_BOUND's code instead of 0.
        await("privilege " + ErrorResult.TYPE_DEVICE_NOT_BOUND.getCode());
    }

    @Test
    public void expiredToken_isRefreshedAtStart() throws Exception {
        // An expires_in of 0 makes the issued token already expired, so isLogin is false straight
        // after a successful oauth.
        expiresIn = 0;
        login(DuerSDK.obtainDevice("robot-3", "client-3"));
        assertTrue(!DuerSDK.isLogin());

        expiresIn = 3600;
        // A second initialize finds the expired token; the cloud answers its refresh with
        // tok-refreshed, valid for 3600 seconds.
        DuerSDK.initialize(app);
        await(() -> "Bearer tok-refreshed".equals(WebUtils.getToken()));
        assertTrue(DuerSDK.isLogin());
    }

    @Test
    public void remoteChannel_opensWithToken_andDeliversThirdPartyData() throws Exception {
        Config.setDiscoveryAddress("localhost", cloud.getPort()); // no device answers on the LAN
        DuerDevice device = DuerSDK.obtainDevice("robot-4", "client-4");
        login(device);
        // The observer records the third-party payload string as delivered, which the channel
        // message below sets to {"sleepyStatus":1}.
        device.getControllerManager().registerThirdPartyObserver(new DCSDataObserver<String>() {
            @Override
            public void onData(String data) {
                results.add(data);
            }
        });

        // With discovery finding nothing, "connected" can only come from the cloud's /dlp/connect
        // websocket, which also requires the login token.
        device.connect(app, new IConnectionListener() {
            @Override public void onConnected() { results.add("connected"); }
            @Override public void onConnectionFailed() { results.add("failed"); }
            @Override public void onDisconnected() { results.add("disconnected"); }
            @Override public void onLocalConnected() { }
        });
        await("connected");
        await("{\"sleepyStatus\":1}");
    }

    private void login(DuerDevice device) throws InterruptedException {
        // oauthDevice needs an Activity, so a bare one is created.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        device.oauthDevice(activity, new OauthParam(device.getClientId(), device.getDeviceId()), new IOauthCallback() {
            @Override public void onSuccess() { results.add("oauth ok"); }
            @Override public void onError(int errorCode, String errorMsg) { results.add("oauth " + errorCode); }
        });
        // If oauth fails, results holds "oauth <code>" instead, and this await fails when it times
        // out.
        await("oauth ok");
        // Cleared so later awaits match only what happens after login.
        results.clear();
    }

    private IResponseCallback record(String what) {
        // Entries read "<what> <code>", for example "privilege 0".
        return (code, response) -> results.add(what + " " + code);
    }

    private void await(String result) throws InterruptedException {
        await(() -> results.contains(result));
    }

    /**
     * Up to 200 rounds of 25 ms (about five seconds); each round idles the main looper so that
     * callbacks posted to it run.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The cloud: binds a device on oauth, lists bound devices, unbinds, and opens channels. */
    private class Cloud extends Dispatcher {
        private int tokens = 0;

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            // The form body is parsed as a query by prefixing "?": a body a=1&b=2 becomes
            // ?a=1&b=2, so getQueryParameter reads its fields.
            Uri uri = Uri.parse(request.getPath());
            Uri form = Uri.parse("?" + request.getBody().readUtf8());
            switch (uri.getPath()) {
                case "/saiya/device/oauth":
                    bound.add(form.getQueryParameter("cuid"));
                    // Pre-increment makes the first token tok-1, the second tok-2.
                    return token("tok-" + (++tokens));
                case "/saiya/device/refreshToken":
                    return token("tok-refreshed");
                case "/saiya/device/unbindDevice":
                    bound.remove(form.getQueryParameter("cuid"));
                    return new MockResponse().setBody("{\"status\":0}");
                case "/saiya/device/list":
                    StringBuilder list = new StringBuilder();
                    for (String id : bound) {
                        // A comma goes before every id but the first: two ids give
                        // {"device_id":"a"},{"device_id":"b"}.
                        list.append(list.length() == 0 ? "" : ",").append("{\"device_id\":\"").append(id).append("\"}");
                    }
                    return new MockResponse().setBody("{\"status\":0,\"data\":{\"list\":[" + list + "]}}");
                case "/dlp/connect":
                    // The upgrade is refused with 401 unless the authorization header equals the
                    // SDK's current token exactly, for example "Bearer tok-1".
                    if (!WebUtils.getToken().equals(request.getHeader("authorization"))) {
                        return new MockResponse().setResponseCode(401);
                    }
                    return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                        @Override
                        public void onOpen(WebSocket socket, Response response) {
                            // On open the server pushes one to_client message in the
                            // dlp.thirdparty namespace, whose payload is itself a JSON string.
                            socket.send("{\"to_client\":{\"header\":{\"namespace\":\"dlp.thirdparty\",\"name\":\"KSSleepy\","
                                    + "\"messageId\":\"m1\"},\"payload\":\"{\\\"sleepyStatus\\\":1}\"}}");
                        }

                        @Override
                        public void onClosing(WebSocket socket, int code, String reason) {
                            // Answers the client's close with code 1000 so the close handshake
                            // completes.
                            socket.close(1000, null);
                        }
                    });
                // Any other path gets 404.
                default:
                    return new MockResponse().setResponseCode(404);
            }
        }

        /**
         * Each token answer reads expiresIn at the time of the request.
         */
        private MockResponse token(String token) {
            return new MockResponse().setBody("{\"status\":0,\"data\":{\"access_token\":\"" + token
                    + "\",\"expires_in\":" + expiresIn + "}}");
        }
    }
}
