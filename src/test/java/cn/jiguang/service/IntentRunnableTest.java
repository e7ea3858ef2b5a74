/*
 * Robolectric checks of how PushReceiver handles Android package broadcasts, read back through
 * CacheManager's installed-app map, recent-package list and pending-report list. Each test first
 * installs a package in the shadow package manager and builds a broadcast that carries the package
 * as a "package:" data URI. It then calls onReceive directly. The reports show up after onReceive
 * returns, so the test polls their count. That count grows across every broadcast within one test
 * and never starts again from zero.
 */
package cn.jiguang.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import cn.jiguang.data.app.CacheManager;
import cn.jpush.android.service.PushReceiver;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Package broadcasts reach IntentRunnable through the manifest's push receiver. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IntentRunnableTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void packageAdded_updatesPackageCache() throws Exception {
        install("org.example.game", "2.1");

        Intent added = packageIntent(Intent.ACTION_PACKAGE_ADDED, "org.example.game");
        // Resolving the broadcast through the manifest shows that PushReceiver is the first
        // receiver Android would deliver ACTION_PACKAGE_ADDED to.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(added, 0);
        assertEquals(PushReceiver.class.getName(), receivers.get(0).activityInfo.name);
        new PushReceiver().onReceive(app, added);
        awaitReports(2); // the package entry, then the intent's event

        JSONObject entry = CacheManager.getInstalledApps(app).getJSONObject("org.example.game");
        assertEquals("add", entry.getString("action"));
        assertEquals("2.1", entry.getString("ver"));
        // Index 0 of the recent-package list holds the package just added.
        assertEquals("org.example.game", CacheManager.getRecentPackages(app).getString(0));
    }

    @Test
    public void packageRemoved_dropsEntryOnlyWhenReallyGone() throws Exception {
        install("org.example.kept", "1.0");
        new PushReceiver().onReceive(app, packageIntent(Intent.ACTION_PACKAGE_ADDED, "org.example.kept"));
        awaitReports(2);

        // still installed (an update's removal half): the cache keeps it
        new PushReceiver().onReceive(app, packageIntent(Intent.ACTION_PACKAGE_REMOVED, "org.example.kept"));
        // The removal adds one report (2 to 3), but the package manager still lists the package,
        // so its entry stays.
        awaitReports(3);
        assertTrue(CacheManager.getInstalledApps(app).has("org.example.kept"));

        // Once the package is gone from the shadow package manager, the same broadcast adds two
        // reports (3 to 5) and removes the entry.
        shadowOf(app.getPackageManager()).deletePackage("org.example.kept");
        new PushReceiver().onReceive(app, packageIntent(Intent.ACTION_PACKAGE_REMOVED, "org.example.kept"));
        awaitReports(5);
        assertFalse(CacheManager.getInstalledApps(app).has("org.example.kept"));
    }

    /**
     * The version name set here is what the cache's "ver" field is checked against.
     */
    private void install(String packageName, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static Intent packageIntent(String action, String packageName) {
        return new Intent(action, Uri.parse("package:" + packageName));
    }

    /**
     * Polls up to 100 times at 50 ms (about five seconds), then asserts an exact count, so a
     * surplus report fails as surely as a missing one.
     */
    private void awaitReports(int count) throws InterruptedException {
        for (int i = 0; i < 100 && CacheManager.getPendingReports(app).length() < count; i++) {
            Thread.sleep(50);
        }
        assertEquals(count, CacheManager.getPendingReports(app).length());
    }
}
