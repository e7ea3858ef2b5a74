/*
 * Turns a view click into a call to CurrentVersionActivity.onCheckUpdateClick for the activity
 * captured at construction; the screen attaches it to its check-update text.
 */
package com.ks.kaishustory.pages.version;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Click listener that forwards to CurrentVersionActivity.onCheckUpdateClick with the clicked view,
 * holding a strong reference to the activity.
 */
final class CheckUpdateClickListener implements OnClickListener {
    private final CurrentVersionActivity activity;

    private CheckUpdateClickListener(CurrentVersionActivity currentVersionActivity) {
        this.activity = currentVersionActivity;
    }

    private static OnClickListener create(CurrentVersionActivity currentVersionActivity) {
        return new CheckUpdateClickListener(currentVersionActivity);
    }

    /**
     * Returns a new listener every time, each tied to the activity passed in.
     */
    public static OnClickListener of(CurrentVersionActivity currentVersionActivity) {
        return new CheckUpdateClickListener(currentVersionActivity);
    }

    @Override
    public void onClick(View view) {
        // The static handler receives both the activity and the view, so the listener keeps no
        // logic of its own.
        CurrentVersionActivity.onCheckUpdateClick(this.activity, view);
    }
}
