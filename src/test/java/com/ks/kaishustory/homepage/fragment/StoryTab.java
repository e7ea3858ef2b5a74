package com.ks.kaishustory.homepage.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.KaishuApplicationTest;
import com.ks.kaishustory.TestKaishuApplication;
import com.ks.kaishustory.bean.MasterUser;
import com.ks.kaishustory.bean.StoryCustomShowItem;
import com.ks.kaishustory.homepage.activity.MainTabActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The story tab as the app starts it, and what a user does on it. */
class StoryTab {

    final ActivityController<MainTabActivity> controller;
    final MainTabActivity activity;
    final HomeStoryFragment fragment;

    private StoryTab(ActivityController<MainTabActivity> controller, HomeStoryFragment fragment) {
        this.controller = controller;
        this.activity = controller.get();
        this.fragment = fragment;
    }

    /** Closes the screen (its fragment leaves the event bus). */
    void close() {
        // pause, stop and destroy run in lifecycle order.
        controller.pause().stop().destroy();
    }

    /** Starts the launcher screen and waits for the story tab's first page. */
    static StoryTab start() throws InterruptedException {
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity activity = controller.get();
        // A one-element array lets the lambda hand out what it found.
        HomeStoryFragment[] found = new HomeStoryFragment[1];
        // The launcher adds the tab itself, and its view may come later. getRecyclerView needs
        // that view, so the loop polls.
        KaishuApplicationTest.waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof HomeStoryFragment && f.getView() != null) {
                    found[0] = (HomeStoryFragment) f;
                }
            }
            // The count includes the header row, so more than 1 means at least one data row.
            return found[0] != null && found[0].getRecyclerView().getAdapter().getItemCount() > 1;
        });
        return new StoryTab(controller, found[0]);
    }

    static void login(String userId, String nickname) {
        // logged in on this device before (the launcher checks that with the server)
        TestKaishuApplication.server().state.collection(userId, "devices").add(com.ks.kaishustory.utils.TokenUtil.getDeviceid());
        MasterUser user = new MasterUser();
        user.setUserid(userId);
        user.setNickname(nickname);
        user.setToken(TestKaishuApplication.server().state.issueToken(userId));
        KaishuApplication.setLogined(user, false);
    }

    /** The header above the list: banner, nav buttons, float tip. */
    View header() {
        // The header layout wraps the header view, so its first child is the header.
        return ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list().getAdapter()).getHeaderLayout().getChildAt(0);
    }

    /** Pulls the list down. */
    void refresh() {
        ((com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout) fragment.getView().findViewById(com.ks.kaishustory.R.id.refresh_layout)).startRefresh();
    }

    RecyclerView list() {
        return fragment.getRecyclerView();
    }

    @SuppressWarnings("unchecked")
    List<StoryCustomShowItem> rows() {
        return ((com.chad.library.adapter.base.BaseQuickAdapter<StoryCustomShowItem, ?>) list().getAdapter()).getData();
    }

    /** The data position of the first row showing this title or entry name, -1 when none. */
    int rowOf(String name) {
        List<StoryCustomShowItem> rows = rows();
        for (int i = 0; i < rows.size(); i++) {
            StoryCustomShowItem row = rows.get(i);
            // Header rows have no content and show their layout title. Entries show the story,
            // album or product name, checked in that order.
            String text = row.content == null ? row.layoutItem.title
                    : row.content.story != null ? row.content.story.getStoryname()
                    : row.content.ablum != null ? row.content.ablum.getAblumname()
                    : row.content.product != null ? row.content.product.getProductname() : null;
            if (name.equals(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The row of this title or entry name, scrolled on screen. */
    View row(String name) {
        // The + 1 skips the single header view. A missing name gives -1 + 1 = 0, which is the
        // header itself.
        int position = rowOf(name) + 1; // below the header
        RecyclerView list = list();
        list.scrollToPosition(position);
        // scrollToPosition only asks for a layout, so one is forced here before the row is looked
        // up.
        layout(list);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Scrolls the row on screen and taps it as a finger does. */
    void tapRow(String name) {
        RecyclerView list = list();
        View row = row(name);
        // The row's left and top are relative to the list, which is the view that gets the events.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up 50 ms apart with no move in between make a click, well under the long-press
        // delay.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    static void layout(View view) {
        ShadowLooper.idleMainLooper();
        // This measures at the current size and lays out at the same bounds, so a pending layout
        // runs without a window traversal.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        ShadowLooper.idleMainLooper();
    }

    /** The activity started last (from the screen or, with a new task, from the application). */
    Intent nextStarted() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The screen's queue is checked first, so an activity started from the screen wins over
        // one started from the application.
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String startedClass(Intent intent) {
        // This is the name relative to the package. It is null when nothing was started or the
        // intent names no component.
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getShortClassName();
    }

    /** A text view of the screen (dialogs included) that shows exactly this text. */
    static TextView findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    static TextView findText(View view, String text) {
        // contentEquals compares against styled text too. isShown skips views that are hidden
        // themselves or under a hidden parent.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** How many requests of this path the server has answered so far. */
    static int served(String methodAndPath) {
        int n = 0;
        for (String r : TestKaishuApplication.server().requests()) {
            // Only exact method-and-path strings are counted, over every request the server has
            // answered.
            if (r.equals(methodAndPath)) {
                n++;
            }
        }
        return n;
    }
}
