/*
 * Connects the play button to WorksDetailInfoActivity. of() wraps the activity in a new listener,
 * and each click hands that activity and the view to the activity's static play hook, which starts
 * or stops the work's recording.
 */
package com.ks.kaishustory.pages.simple;

import android.view.View;

/**
 * Click listener that forwards every click to the activity's onPlayClick with the clicked
 * view.
 */
final class WorksDetailPlayClickListener implements View.OnClickListener {
    private final WorksDetailInfoActivity activity;

    private WorksDetailPlayClickListener(WorksDetailInfoActivity worksDetailInfoActivity) {
        this.activity = worksDetailInfoActivity;
    }

    private static View.OnClickListener create(WorksDetailInfoActivity worksDetailInfoActivity) {
        return new WorksDetailPlayClickListener(worksDetailInfoActivity);
    }

    public static View.OnClickListener of(WorksDetailInfoActivity worksDetailInfoActivity) {
        return new WorksDetailPlayClickListener(worksDetailInfoActivity);
    }

    @Override
    public void onClick(View view) {
        // Goes through the static hook because play() is private to the activity.
        WorksDetailInfoActivity.onPlayClick(this.activity, view);
    }
}
