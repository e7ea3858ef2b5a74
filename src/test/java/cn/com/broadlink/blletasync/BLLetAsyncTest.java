/*
 * Robolectric tests of BLLetAsync in which a MockWebServer plays the cloud. Each test queues
 * canned replies with serve, calls the SDK through answer, which turns the callback into a
 * blocking wait, then inspects the JSON answer and the requests the server recorded, in the order
 * they were sent. setUp gives every test a freshly initialised SDK with an account set, and
 * tearDown releases it.
 */
package cn.com.broadlink.blletasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import cn.com.broadlink.account.BLAccount;
import cn.com.broadlink.base.BLApiUrls;
import cn.com.broadlink.blletasync.callback.BLLetAsyncRequestCallbacker;
import cn.com.broadlink.sdk.BLLet;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The async API of the device SDK against a local cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BLLetAsyncTest {

    private final MockWebServer cloud = new MockWebServer();
    private final BLLetAsync sdk = BLLetAsync.getInstance();
    private Application app;

    @Before
    public void setUp() throws Exception {
        cloud.start();
        // Points BLApiUrls.CLOUD_URL_PROPERTY at the mock server; tearDown clears it again so no
        // later test inherits it.
        System.setProperty(BLApiUrls.CLOUD_URL_PROPERTY, cloud.url("/").toString());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Init with a licence key must return status 0, or every test fails here.
        assertEquals(0, new JSONObject(sdk.init(app, "{\"license\":\"L\"}")).getInt("status"));
        // The header assertions below expect "user-1", the second argument given here.
        BLAccount.a("session-1", "user-1");
    }

    @After
    public void tearDown() throws Exception {
        BLLet.release();
        System.clearProperty(BLApiUrls.CLOUD_URL_PROPERTY);
        cloud.shutdown();
    }

    private static JSONObject answer(Consumer<BLLetAsyncRequestCallbacker> request) throws Exception {
        BlockingQueue<String> results = new LinkedBlockingQueue<>();
        request.accept(results::add);
        // If no answer arrives within 10 seconds, poll returns null and the test fails in the
        // JSONObject constructor instead of hanging.
        return new JSONObject(results.poll(10, TimeUnit.SECONDS));
    }

    private void serve(String body) {
        // MockWebServer hands out queued replies first in, first out, so the order of serve calls
        // must match the order of requests.
        cloud.enqueue(new MockResponse().setBody(body));
    }

    @Test
    public void init_needsStoragePermissionAndLicence() throws Exception {
        // setUp already initialised the SDK; a second init without a license key answers -3002.
        assertEquals(-3002, new JSONObject(sdk.init(app, "{\"channel\":\"c\"}")).getInt("status"));

        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // With the licence back but write access to external storage denied, init answers -3009.
        assertEquals(-3009, new JSONObject(sdk.init(app, "{\"license\":\"L\"}")).getInt("status"));
    }

    @Test
    public void brandList_postsCategoryAsUser() throws Exception {
        serve("{\"status\":0,\"msg\":\"ok\",\"brandnamelist\":[\"Acme\"]}");

        JSONObject result = answer(cb -> sdk.productManagement("GetBrandList", "{\"category\":\"tv\"}", cb));

        // The reply's brandnamelist reaches the caller as brands.
        assertEquals("Acme", result.getJSONArray("brands").getString(0));
        RecordedRequest request = cloud.takeRequest();
        assertEquals("/appmanage/v1/product/brandlist", request.getPath());
        assertEquals("user-1", request.getHeader("userid"));
        // The category given to the SDK is sent to the cloud as categoryid in a JSON body.
        assertEquals("tv", new JSONObject(request.getBody().readUtf8()).getString("categoryid"));
    }

    @Test
    public void tvCodes_areDownloadedAndListedByFunction() throws Exception {
        // The first reply lists one code file whose absolute downloadurl points back at the mock
        // server, and the second reply is that file's content.
        serve("{\"status\":0,\"downloadinfo\":[{\"name\":\"tv-7\",\"randkey\":\"k\",\"downloadurl\":\""
                + cloud.url("/files/tv-7") + "\"}]}");
        serve("{\"functionList\":[{\"function\":\"pwr\",\"name\":\"Power\",\"index\":1,\"code\":[38,0,255]}]}");

        JSONObject result = answer(cb -> sdk.irService("GetTVListByBrand", "{\"brandId\":7}", cb));

        JSONObject product = result.getJSONArray("products").getJSONObject(0);
        JSONObject function = new JSONArray(product.getString("context")).getJSONObject(0);
        assertEquals("pwr", function.getString("function"));
        // The code bytes 38, 0 and 255 come back as the hex string "2600ff", two lowercase digits
        // per byte.
        assertEquals("2600ff", function.getJSONArray("codeList").getJSONObject(0).getString("code"));
        RecordedRequest list = cloud.takeRequest();
        assertEquals(BLApiUrls.IRCode.TV_CODES, list.getPath());
        // Compared as exact text, so the key order devtype, then brandid, matters.
        assertEquals("{\"devtype\":1,\"brandid\":7}", list.getBody().readUtf8());
        assertEquals("/files/tv-7", cloud.takeRequest().getPath());
    }

    @Test
    public void acCode_isBuiltFromItsFileAndSentToTheDevice() throws Exception {
        serve("{\"status\":0,\"downloadinfo\":[{\"name\":\"ac-5\",\"fixkey\":\"fk\",\"downloadurl\":\"/files/ac?id=5\"}]}");
        serve("ac code table");
        JSONObject products = answer(cb -> sdk.irService("GetACListByBrand", "{\"brandId\":5}", cb));
        String context = products.getJSONArray("products").getJSONObject(0).getString("context");
        // The relative downloadurl is fetched from the same server, with mtag=gz and the fixkey
        // value as mkey appended to its query.
        assertTrue(cloud.takeRequest().getPath().equals(BLApiUrls.IRCode.AC_CODES)
                && cloud.takeRequest().getPath().equals("/files/ac?id=5&mtag=gz&mkey=fk"));
        // The context from the AC list is handed back inside a device description whose cookie is
        // the key JSON encrypted by ResponseCodec.
        JSONObject device = new JSONObject().put("type", 10).put("context", context).put("deviceInfo",
                new JSONObject().put("did", "d-ac").put("pid", "p-rm").put("cookie", ResponseCodec.encrypt("{\"key\":\"k\"}")));
        String state = "{\"params\":[\"rm_acpwr\",\"rm_actemperature\",\"rm_acmode\",\"rm_acwindspeed\"],"
                + "\"vals\":[[{\"val\":1,\"idx\":1}],[{\"val\":26,\"idx\":1}],[{\"val\":2,\"idx\":1}],[{\"val\":0,\"idx\":1}]]}";

        JSONObject result = answer(cb -> sdk.deviceControl("DevControl", device.toString(), null, state, cb));

        // No reply is queued for the control and the expected status is -4000; the code string
        // sent is checked through the log line starting "codeStr:".
        assertEquals(-4000, result.getInt("status"));
        assertTrue(ShadowLog.getLogsForTag("BROADLINK_LET_SDK_LOG").stream()
                .anyMatch(log -> log.msg.startsWith("codeStr:260102001a00")));
    }

    @Test
    public void familyDetail_listsEndpoints_andAnUnpairableDeviceIsNotAdded() throws Exception {
        serve("{\"status\":0,\"data\":{\"allInfo\":[{\"familyInfo\":{\"familyId\":\"f1\",\"name\":\"Home\",\"version\":\"v1\"},"
                + "\"roomInfo\":[{\"roomId\":\"r1\",\"name\":\"Hall\"}],"
                + "\"moduleInfo\":[{\"moduleId\":\"m1\",\"roomId\":\"r1\",\"name\":\"TV\",\"moduleType\":1,"
                + "\"moduleDevs\":[{\"did\":\"d1\",\"content\":\"ctx\"}]}],"
                + "\"deviceInfo\":[{\"did\":\"d1\",\"pid\":\"p1\",\"name\":\"RM\",\"key\":\"k1\",\"terminalId\":3}]}]}}");

        JSONObject detail = answer(cb -> sdk.familyManagement("GetFamilyDetailInfo", "{\"familyId\":\"f1\"}", cb));

        // Each module becomes an endpoint: moduleId m1 becomes its endPointId, and the device d1
        // from moduleDevs becomes its deviceInfo.
        JSONObject endPoint = detail.getJSONArray("endPointList").getJSONObject(0);
        assertEquals("m1", endPoint.getString("endPointId"));
        assertEquals("d1", endPoint.getJSONObject("deviceInfo").getString("did"));
        RecordedRequest request = cloud.takeRequest();
        assertEquals(BLApiUrls.Family.ALL_INFO, request.getPath());
        // The family id goes out both as the familyid header and inside the familyIds array of the
        // body.
        assertEquals("f1", request.getHeader("familyid"));
        assertEquals("f1", new JSONObject(request.getBody().readUtf8()).getJSONArray("familyIds").getString(0));

        JSONObject add = new JSONObject().put("familyInfo", detail.getJSONObject("familyInfo"))
                .put("roomInfo", new JSONObject().put("roomId", "r1")).put("endPointInfo", endPoint);
        JSONObject added = answer(cb -> sdk.familyManagement("AddEndpoint", add.toString(), cb));

        // Adding the endpoint answers -3118 and sends no request of its own, so the count stays at
        // the one detail request.
        assertEquals(-3118, added.getInt("status"));
        assertEquals(1, cloud.getRequestCount());
    }
}
