package com.ks.kaishustory.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.TestKaishuApplication;
import com.ks.kaishustory.bean.MasterUser;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the tests of the mine tab's lists share: a page to start screens from, following the screen
 * the app starts, logging in on the backend stand-in, waiting, and reading the rows of a list.
 */
public final class MinePages {

    private MinePages() {
    }

    public static Activity host() {
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private static final Map<Activity, ActivityController<?>> sControllers = new HashMap<>();

    /** The screen that the page started last, created and shown. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        sControllers.put(controller.get(), controller);
        return controller.get();
    }

    /** The user comes back to the screen (from one it started). */
    public static void comeBack(Activity screen) {
        sControllers.get(screen).pause().stop().restart().start().resume();
    }

    /** The screen made again, as after the phone is turned. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T screen) {
        ActivityController<?> controller = sControllers.remove(screen).recreate();
        sControllers.put(controller.get(), controller);
        return (T) controller.get();
    }

    /** The name of the screen the page started last (null if none). */
    public static String started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Waits until the downloader the app's start sets up (on its own thread, then reading its
     * records in the background) is ready.
     */
    public static void waitForDownloader() {
        waitFor(() -> {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.isAlive() && t.getClass().getName().startsWith("com.ks.kaishustory.KaishuApplication$")) {
                    return false;
                }
            }
            return true;
        });
        try {
            // the records are read on the serial background executor: a task after it waits for it
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    return null;
                }
            }.execute().get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void login(String userId) {
        MasterUser user = new MasterUser();
        user.setUserid(userId);
        user.setToken(TestKaishuApplication.server().state.issueToken(userId));
        KaishuApplication.setLogined(user, false);
    }

    /**
     * Runs the main looper, its clock going on with the time waited (page scrolls, delayed posts),
     * until the condition holds (answers arrive from the server's thread): 10 s of the wall clock
     * and of the looper's clock (ExoPlayer's timers), which a loaded machine runs slower.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        long clockEnd = SystemClock.uptimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end && SystemClock.uptimeMillis() > clockEnd) {
                throw new AssertionError("timed out");
            }
            step();
        }
    }

    /** Runs the main looper for that long. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    private static void step() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    /** The rows of the list, laid out tall enough for all of them. */
    public static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The names (R.id.tv_item_name) the rows show, top to bottom. */
    public static List<String> names(RecyclerView list) {
        List<View> rows = rows(list);
        rows.sort((a, b) -> Integer.compare(a.getTop(), b.getTop()));
        List<String> names = new ArrayList<>();
        for (View row : rows) {
            TextView name = row.findViewById(R.id.tv_item_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** The row showing the name. */
    public static View row(RecyclerView list, String name) {
        for (View row : rows(list)) {
            TextView tv = row.findViewById(R.id.tv_item_name);
            if (tv != null && name.equals(tv.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name + " in " + names(list));
    }

    /** Every text shown in the view tree. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }
}
