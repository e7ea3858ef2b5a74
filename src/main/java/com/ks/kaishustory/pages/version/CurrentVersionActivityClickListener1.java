package com.ks.kaishustory.pages.version;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Click listener that forwards to CurrentVersionActivity._access$lambda$0 with the clicked view,
 * holding a strong reference to the activity.
 */
final class CurrentVersionActivityClickListener1 implements OnClickListener {
    private final CurrentVersionActivity activity;

    private CurrentVersionActivityClickListener1(CurrentVersionActivity currentVersionActivity) {
        this.activity = currentVersionActivity;
    }

    private static OnClickListener create(CurrentVersionActivity currentVersionActivity) {
        return new CurrentVersionActivityClickListener1(currentVersionActivity);
    }

    /**
     * Public entry point; each call returns a new listener bound to the given activity.
     */
    public static OnClickListener lambdaFactory$(CurrentVersionActivity currentVersionActivity) {
        return new CurrentVersionActivityClickListener1(currentVersionActivity);
    }

    @Override
    public void onClick(View view) {
        CurrentVersionActivity._access$lambda$0(this.activity, view);
    }
}
