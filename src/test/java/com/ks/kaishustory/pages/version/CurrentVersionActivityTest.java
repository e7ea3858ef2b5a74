/*
 * Robolectric tests of the version page and the web page starter. The first test checks the shown
 * version, asks the test server for the newest version twice (once as seeded, once with its code
 * lowered to the app's own) and opens the agreement web page. The second checks that a page
 * started with the outside flag becomes a browser view intent.
 */
package com.ks.kaishustory.pages.version;

import static com.ks.kaishustory.pages.MineScreens.follow;
import static com.ks.kaishustory.pages.MineScreens.host;
import static com.ks.kaishustory.pages.MineScreens.text;
import static com.ks.kaishustory.pages.MineScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.ks.kaishustory.R;
import com.ks.kaishustory.TestKaishuApplication;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.pages.web.CommonWebviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CurrentVersionActivityTest {

    @Test
    public void showsItsVersionChecksForANewerOneAndOpensTheAgreement() {
        Activity mine = host();
        mine.startActivity(new Intent(mine, CurrentVersionActivity.class));
        CurrentVersionActivity version = follow(mine, CurrentVersionActivity.class);

        // the manifest's version is shown; the server's newest (5.0.1, code 2) is newer than it
        assertEquals("V5.0.0", text(version, R.id.version_tv));
        version.findViewById(R.id.tv_check_update).performClick();
        waitFor(() -> "发现新版本 5.0.1".equals(text(version, R.id.tv_check_update)));

        // a server whose newest is the app's own code has nothing newer
        JSONObject newest = TestKaishuApplication.server().find("mine.json", "kind", "version");
        // The server's record is changed in place; the finally block restores code 2 so later
        // tests see the seeded data.
        newest.put("versioncode", 1);
        try {
            version.findViewById(R.id.tv_check_update).performClick();
            waitFor(() -> "已是最新版本".equals(text(version, R.id.tv_check_update)));
        } finally {
            newest.put("versioncode", 2);
        }

        version.findViewById(R.id.tv_agreement).performClick();
        CommonWebviewActivity web = follow(version, CommonWebviewActivity.class);
        // The agreement page loads the request host followed by h5/agreement.
        assertEquals(HttpRequestHelper.getHost() + "h5/agreement", shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("用户协议", text(web, R.id.ks_title_text));
    }

    @Test
    public void aPageMarkedOutsideGoesToTheBrowser() {
        Activity mine = host();
        // The last argument, 1, marks the page to be opened outside the app.
        CommonWebviewActivity.startActivity(mine, "超级体验官", "http://localhost/h5/experience", 1);
        Intent intent = shadowOf(mine).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://localhost/h5/experience", intent.getDataString());
    }
}
