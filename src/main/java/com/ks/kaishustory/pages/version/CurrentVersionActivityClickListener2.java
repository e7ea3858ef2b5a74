package com.ks.kaishustory.pages.version;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Same as the first listener but forwards to CurrentVersionActivity._access$lambda$1.
 */
final class CurrentVersionActivityClickListener2 implements OnClickListener {
    private final CurrentVersionActivity activity;

    private CurrentVersionActivityClickListener2(CurrentVersionActivity currentVersionActivity) {
        this.activity = currentVersionActivity;
    }

    private static OnClickListener create(CurrentVersionActivity currentVersionActivity) {
        return new CurrentVersionActivityClickListener2(currentVersionActivity);
    }

    /**
     * Each call returns a new instance; nothing is cached or shared.
     */
    public static OnClickListener lambdaFactory$(CurrentVersionActivity currentVersionActivity) {
        return new CurrentVersionActivityClickListener2(currentVersionActivity);
    }

    @Override
    public void onClick(View view) {
        CurrentVersionActivity._access$lambda$1(this.activity, view);
    }
}
