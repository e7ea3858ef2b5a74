/*
 * Adapts a click into a call to CurrentVersionActivity.onAgreementClick, holding the activity it
 * was built for; the screen attaches it to the agreement view.
 */
package com.ks.kaishustory.pages.version;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Same as CheckUpdateClickListener but forwards to CurrentVersionActivity.onAgreementClick.
 */
final class AgreementClickListener implements OnClickListener {
    private final CurrentVersionActivity activity;

    private AgreementClickListener(CurrentVersionActivity currentVersionActivity) {
        this.activity = currentVersionActivity;
    }

    private static OnClickListener create(CurrentVersionActivity currentVersionActivity) {
        return new AgreementClickListener(currentVersionActivity);
    }

    /**
     * Each call builds a new listener bound to the given activity.
     */
    public static OnClickListener of(CurrentVersionActivity currentVersionActivity) {
        return new AgreementClickListener(currentVersionActivity);
    }

    @Override
    public void onClick(View view) {
        // Passes the stored activity and the clicked view to the static handler.
        CurrentVersionActivity.onAgreementClick(this.activity, view);
    }
}
