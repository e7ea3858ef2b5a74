/*
 * Connects the like button to WorksDetailInfoActivity. of() wraps the activity in a new listener,
 * and each click hands that activity and the view to the activity's static like hook, which sends
 * the like request.
 */
package com.ks.kaishustory.pages.simple;

import android.view.View;

/**
 * Click listener that forwards every click to the activity's onLikeClick with the clicked
 * view.
 */
final class WorksDetailLikeClickListener implements View.OnClickListener {
    private final WorksDetailInfoActivity activity;

    private WorksDetailLikeClickListener(WorksDetailInfoActivity worksDetailInfoActivity) {
        this.activity = worksDetailInfoActivity;
    }

    private static View.OnClickListener create(WorksDetailInfoActivity worksDetailInfoActivity) {
        return new WorksDetailLikeClickListener(worksDetailInfoActivity);
    }

    public static View.OnClickListener of(WorksDetailInfoActivity worksDetailInfoActivity) {
        return new WorksDetailLikeClickListener(worksDetailInfoActivity);
    }

    @Override
    public void onClick(View view) {
        // Goes through the static hook because like() is private to the activity.
        WorksDetailInfoActivity.onLikeClick(this.activity, view);
    }
}
