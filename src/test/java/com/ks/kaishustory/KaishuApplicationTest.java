package com.ks.kaishustory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.ks.kaishustory.bean.MasterUser;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.TokenUtil;
import com.ks.kaishustory.utils.vip.MemberUtils;
import com.kszhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.OkHttpClient;
import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class KaishuApplicationTest {

    @Test
    public void startRunsEveryStepAndRestoresTheSavedLogin() throws Exception {
        KaishuApplication app = (KaishuApplication) RuntimeEnvironment.getApplication();
        BackendServer server = TestKaishuApplication.server();
        // the login saved by an earlier run, with a token the server issued
        MasterUser saved = new MasterUser();
        saved.setUserid("10001");
        saved.setNickname("小鱼妈妈");
        saved.setToken(server.state.issueToken("10001"));
        CommonUtils.writeObjectToFile(saved);
        // This VIP grant is what makes the vipInfo answer below read VIP_OPENED.
        server.grantVip("10001", 30);

        // the app starts again, now with a saved login (nothing left from an earlier test)
        MemberUtils.sUserVip = null;
        // Robolectric already ran onCreate once before the saved login existed. This second call
        // is the start that finds the login.
        app.onCreate();

        assertTrue(KaishuApplication.isLogined());
        assertEquals("10001", KaishuApplication.getMasterUserId());
        assertEquals(saved.getToken(), TokenUtil.getToken());

        // the client of every request carries the pinned certificate and the response cache
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        // A socket factory other than the default shows that pinning was installed.
        assertNotSame(SSLSocketFactory.getDefault(), client.sslSocketFactory());
        assertNotNull(client.cache());

        // the saved login's requests reach the stand-in with its token and come back
        waitFor(() -> MemberUtils.sUserVip != null && MemberUtils.sUserVip.vipStatus == MemberUtils.VIP_OPENED && KaishuApplication.getMasterUser().getVipData() != null
                && KaishuApplication.getMasterUser().getGiftId() == 3);
        assertEquals(MemberUtils.VIP_OPENED, MemberUtils.sUserVip.vipStatus);
        assertTrue(KaishuApplication.isHaveVipInfo());
        List<String> requests = server.requests();
        assertTrue(requests.contains("GET /vip/vipCenter/vipInfo"));
        assertTrue(requests.contains("GET /userservice/user/interesttag/isset"));
        assertTrue(requests.contains("GET /userservice/favorite/storyids"));

        // the downloader started on its thread and made its database
        File db = app.getDatabasePath("filedownloaderfinal.db");
        // The downloader makes its database on its own thread, so the file appears only later.
        waitFor(db::exists);
    }

    /** Runs the main looper until the condition holds (the answers arrive from the server's thread). */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // There is a ten-second limit. Each round sleeps 20 ms and then idles the main looper so
        // posted answers run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
