package com.ks.kaishustory.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.KaishuApplicationTest;
import com.ks.kaishustory.R;
import com.ks.kaishustory.TestKaishuApplication;
import com.ks.kaishustory.bean.MasterUser;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the browse tests share: a page to start screens from (as the app's own pages do), following
 * the screen the app starts, logging in on the backend stand-in, waiting for answers, and reading
 * the rows a list shows.
 */
public final class BrowseScreens {

    private BrowseScreens() {
    }

    /** A page of the app's to start a screen from. */
    public static Activity host() {
        // A FragmentActivity that has been set up, so the screens it starts are recorded by its
        // shadow.
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** The screen that the page started last, created and shown. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // getNextStartedActivity takes the intent off the queue, so a second call sees the next
        // one started, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Built from the started intent, so the screen gets its extras.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The name of the screen the page started last (null if none). */
    public static String started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    public static void login(String userId) {
        MasterUser user = new MasterUser();
        user.setUserid(userId);
        user.setToken(TestKaishuApplication.server().state.issueToken(userId));
        KaishuApplication.setLogined(user, false);
    }

    public static void logout() {
        KaishuApplication.setLogined(null, false);
    }

    public static void waitFor(BooleanSupplier condition) {
        try {
            KaishuApplicationTest.waitFor(condition);
        } catch (InterruptedException e) {
            // Rethrown unchecked, so callers need not declare InterruptedException.
            throw new AssertionError(e);
        }
    }

    /** The list laid out tall enough for every row, and each row as shown. */
    public static List<View> rows(RecyclerView list) {
        // rows still animating in or out are settled first
        if (list.getItemAnimator() != null) {
            // With no animator, removed rows leave at once and added rows are not held back.
            list.setItemAnimator(null);
        }
        // Exactly 1080 by 20000 px, so every row is laid out at once, not only those fitting one
        // screen. Rows taller than 20000 px in all would still be cut off.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children with no adapter position (views being removed) are left out.
            if (list.getChildAdapterPosition(list.getChildAt(i)) != RecyclerView.NO_POSITION) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    /** The names (R.id.tv_name) shown by the rows of the list, in order. */
    public static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) {
            TextView name = row.findViewById(R.id.tv_name);
            // isShown looks at every ancestor, so a name inside a hidden part of the row is not
            // counted.
            if (name != null && row.isShown()) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** Waits until the list shows at least that many named rows. */
    public static List<String> waitNames(RecyclerView list, int atLeast) {
        waitFor(() -> names(list).size() >= atLeast);
        return names(list);
    }

    /** Taps the row whose name is the text. */
    public static void tapRow(RecyclerView list, String name) {
        for (View row : rows(list)) {
            TextView tv = row.findViewById(R.id.tv_name);
            // Unlike names, a hidden name still matches; the first row that matches is tapped.
            if (tv != null && name.equals(tv.getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Every text shown in the view tree. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        // A hidden view's whole subtree is skipped; empty texts are never added.
        if (!v.isShown()) {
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
