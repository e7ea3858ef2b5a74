/*
 * Robolectric tests check HttpRequestHelper against the BackendServer from TestKaishuApplication.
 * An error code in the response envelope goes to onRequestError, while a good response is parsed
 * and passed to onDataReceived. The host comes from the build target unless the SERVER_PROPERTY
 * system property overrides it. Without a network nothing is sent, yet the callback still hears
 * about it. Outcome records whichever callback fires, and the tests wait on its told flag before
 * asserting.
 */
package com.ks.kaishustory.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ks.kaishustory.KaishuApplicationTest;
import com.ks.kaishustory.TestKaishuApplication;
import com.ks.kaishustory.utils.TokenUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestHelperTest {

    /** Tells the outcome of a request for interest tags. */
    static class Outcome extends XMDataCallBack<Boolean> {
        Boolean data;
        int code;
        String msg;
        boolean told;

        @Override
        public void onDataReceived(Boolean data) {
            this.data = data;
            told = true;
        }

        @Override
        public void onRequestError(int statusCode, String rawMessage) {
            code = statusCode;
            msg = rawMessage;
            told = true;
        }
    }

    private static boolean interestTags(Outcome outcome) {
        // send returns whether the request was sent: true when there is a network, false when
        // there is none.
        return HttpRequestHelper.send(HttpRequestHelper.get("/userservice/user/interesttag/isset", null), outcome);
    }

    @Test
    public void envelopeErrcodeGoesToTheErrorCallbackAndResultIsParsed() throws Exception {
        BackendServer server = TestKaishuApplication.server();
        // With an empty token the server answers the interest-tag query with ERR_NOT_LOGGED_IN and
        // "请先登录". That reaches onRequestError and leaves data null.
        TokenUtil.putToken("");
        Outcome anonymous = new Outcome();
        assertTrue(interestTags(anonymous));
        KaishuApplicationTest.waitFor(() -> anonymous.told);
        assertEquals(BackendServer.ERR_NOT_LOGGED_IN, anonymous.code);
        assertEquals("请先登录", anonymous.msg);
        assertNull(anonymous.data);

        // A token issued for user 10002 makes the same call deliver TRUE through onDataReceived.
        TokenUtil.putToken(server.state.issueToken("10002"));
        Outcome user = new Outcome();
        interestTags(user);
        KaishuApplicationTest.waitFor(() -> user.told);
        assertEquals(Boolean.TRUE, user.data);
    }

    @Test
    public void hostComesFromTheSettingOfTheBuildTargetUnlessOverridden() {
        // The property's current value is kept, because other tests send their requests to the
        // host it names, and finally puts it back.
        String standIn = System.getProperty(HttpRequestHelper.SERVER_PROPERTY);
        try {
            // With the property cleared, the host follows the build target: 8080 for release and
            // 8090 for test. The h5 share URL is built on that host.
            System.clearProperty(HttpRequestHelper.SERVER_PROPERTY);
            assertEquals(HttpRequestHelper.TARGET_RELEASE, HttpRequestHelper.getBuildTarget());
            assertEquals("http://localhost:8080/", HttpRequestHelper.getHost());
            HttpRequestHelper.setBuildTarget(HttpRequestHelper.TARGET_TEST);
            assertEquals("http://localhost:8090/", HttpRequestHelper.getHost());
            assertEquals("http://localhost:8090/h5/share", HttpRequestHelper.getH5ShareRequestUrl());
            // An unknown target such as 7 is ignored, and the target stays TARGET_TEST.
            HttpRequestHelper.setBuildTarget(7);
            assertEquals(HttpRequestHelper.TARGET_TEST, HttpRequestHelper.getBuildTarget());

            // Once the property is set, getHost returns its value whatever the target is.
            System.setProperty(HttpRequestHelper.SERVER_PROPERTY, standIn);
            assertEquals(standIn, HttpRequestHelper.getHost());
        } finally {
            System.setProperty(HttpRequestHelper.SERVER_PROPERTY, standIn);
            // The release target is restored so later tests see the default.
            HttpRequestHelper.setBuildTarget(HttpRequestHelper.TARGET_RELEASE);
        }
    }

    @Test
    public void withoutNetworkNothingIsSentAndTheCallbackHearsSo() throws Exception {
        BackendServer server = TestKaishuApplication.server();
        int before = server.requests().size();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the helper treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        Outcome outcome = new Outcome();
        // send reports false, the callback is still told with CODE_NO_NETWORK, and the server's
        // request count is unchanged.
        assertFalse(interestTags(outcome));
        KaishuApplicationTest.waitFor(() -> outcome.told);
        assertEquals(HttpRequestHelper.CODE_NO_NETWORK, outcome.code);
        assertEquals(before, server.requests().size());
    }
}
