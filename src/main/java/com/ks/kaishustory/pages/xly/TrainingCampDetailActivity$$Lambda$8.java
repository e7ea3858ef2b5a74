/*
 * Click listener whose onClick calls the stored TrainingCampDetailActivity's onClick with the same
 * view, so all handling happens in the activity.
 */
package com.ks.kaishustory.pages.xly;

import android.view.View;
import android.view.View.OnClickListener;

final /* synthetic */ class TrainingCampDetailActivity$$Lambda$8 implements OnClickListener {
    private final TrainingCampDetailActivity activity;

    private TrainingCampDetailActivity$$Lambda$8(TrainingCampDetailActivity activity) {
        this.activity = activity;
    }

    private static OnClickListener getLambda(TrainingCampDetailActivity activity) {
        return new TrainingCampDetailActivity$$Lambda$8(activity);
    }

    /**
     * Creates a separate listener for the given activity on every call; it stores only that
     * reference.
     */
    public static OnClickListener lambdaFactory$(TrainingCampDetailActivity activity) {
        return new TrainingCampDetailActivity$$Lambda$8(activity);
    }

    @Override
    public void onClick(View view) {
        this.activity.onClick(view);
    }
}
