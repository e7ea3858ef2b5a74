package com.ksjgs.app.libmedia.utils;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stops repeated clicks: a click that comes within the time span (1 s) of the last accepted one on
 * the same view counts as a fast click. Views given to setView(View) are guarded on their own (a
 * fast tap is swallowed before it becomes a click); ids given to setView(int[]) are checked by the
 * caller with isFastClick(id).
 */
public class FastClickChecker {

    private static final long TIME_SPAN = 1000;

    private final Set<Integer> checkIds = new HashSet<>();
    private final List<View> checkViews = new ArrayList<>();
    /**
     * Views and ids share this map as keys; an Integer never equals a View.
     */
    private final Map<Object, Long> lastClickTimes = new HashMap<>();

    public void setView(View... views) {
        for (final View view : views) {
            if (view == null) {
                continue;
            }
            checkViews.add(view);
            // Replaces any touch listener the view already had.
            view.setOnTouchListener(new View.OnTouchListener() {
                private boolean swallow;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The whole gesture is swallowed or let through, as decided when it starts.
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        swallow = isFast(v);
                    }
                    // True consumes the touch, so no click follows.
                    return swallow;
                }
            });
        }
    }

    public void setView(int[] ids) {
        for (int id : ids) {
            checkIds.add(id);
        }
    }

    /**
     * True when the view with this id was clicked within the time span; an id not given to
     * setView is never a fast click.
     */
    public boolean isFastClick(int id) {
        // An id not given to setView records no time.
        return checkIds.contains(id) && isFast(id);
    }

    private boolean isFast(Object key) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastClickTimes.get(key);
        // A fast click does not update the time, so the span counts from the last accepted click:
        // taps at 0, 0.6 and 1.2 s are accepted, rejected and accepted.
        if (last != null && now - last < TIME_SPAN) {
            return true;
        }
        lastClickTimes.put(key, now);
        return false;
    }

    /**
     * Lets go of the views (call it when the page is destroyed).
     */
    public void ksClearCheckView() {
        for (View view : checkViews) {
            view.setOnTouchListener(null);
        }
        checkViews.clear();
        checkIds.clear();
        lastClickTimes.clear();
    }
}
