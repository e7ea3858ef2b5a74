package com.ks.kaishustory;

import com.facebook.soloader.SoLoader;
import com.ks.kaishustory.request.HttpRequestHelper;

import cn.jiguang.api.JCoreInterface;
import standin.backend.BackendServer;
import standin.push.PushServer;

/**
 * The application under Robolectric (which picks this class up by its name): the backend
 * stand-in is started on this machine and the app's server setting pointed at it (likewise the
 * push server stand-in and the push core's setting), and Fresco's
 * native loader is put in test mode (Robolectric gives no native library folder). Then the app
 * starts as it does on a device.
 */
public class TestKaishuApplication extends KaishuApplication {

    /**
     * Started at most once per JVM and shared by every test. It is never stopped here, so its
     * state carries from one test to the next.
     */
    private static BackendServer sServer;

    /**
     * This is synchronized so two callers cannot start two servers. The field is set only after
     * start succeeds, so a failed start leaves it null and is tried again on the next call.
     */
    public static synchronized BackendServer server() {
        if (sServer == null) {
            try {
                BackendServer server = new BackendServer();
                server.start();
                sServer = server;
            } catch (Exception e) {
                // Wrapped unchecked because the callers, onCreate among them, cannot throw checked
                // exceptions.
                throw new IllegalStateException(e);
            }
        }
        return sServer;
    }

    private static PushServer sPushServer;

    /** The push server stand-in that the push core is pointed at. */
    public static synchronized PushServer pushServer() {
        if (sPushServer == null) {
            try {
                PushServer server = new PushServer();
                server.start();
                sPushServer = server;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return sPushServer;
    }

    @Override
    public void onCreate() {
        // Android starts each process with its own handler for uncaught exceptions, and Bugly passes
        // a crash on to it. Here every test's app starts in one JVM: Bugly and Umeng would wrap the
        // previous test's handlers into a loop that Bugly ends with System.exit (all later tests
        // lost). So each start gets a fresh handler that prints the error, as the JVM does itself.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            System.err.print("Exception in thread \"" + t.getName() + "\" ");
            e.printStackTrace();
        });
        // Likewise each start gets a fresh event bus, as a new process has: the screens of earlier
        // tests (never destroyed) would otherwise answer this test's events, reload and send requests.
        freshEventBus();
        // All of these are set before super.onCreate, so the app's own start-up already sees the
        // test settings.
        SoLoader.setInTestMode();
        System.setProperty(HttpRequestHelper.SERVER_PROPERTY, server().url());
        JCoreInterface.setServerUrl(pushServer().url());
        super.onCreate();
    }

    /** Drops the default event bus (also for tests with a plain Application: a bus whose main-thread
     * poster was waiting when an earlier test's looper was reset delivers nothing more). */
    public static void freshEventBus() {
        try {
            // defaultInstance is EventBus's static singleton field. Nulling it makes the next
            // getDefault() build a new bus.
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            // The receiver is null because the field is static.
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
