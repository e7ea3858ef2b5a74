package com.ks.kaishustory.pages.simple;

import android.view.View;

/**
 * Click listener that forwards every click to the activity's _access$lambda$0 with the clicked
 * view.
 */
final class WorksDetailInfoActivity$$Lambda$1 implements View.OnClickListener {
    private final WorksDetailInfoActivity activity;

    private WorksDetailInfoActivity$$Lambda$1(WorksDetailInfoActivity worksDetailInfoActivity) {
        this.activity = worksDetailInfoActivity;
    }

    private static View.OnClickListener get$Lambda(WorksDetailInfoActivity worksDetailInfoActivity) {
        return new WorksDetailInfoActivity$$Lambda$1(worksDetailInfoActivity);
    }

    /**
     * Each call makes a new listener bound to the given activity.
     */
    public static View.OnClickListener lambdaFactory$(WorksDetailInfoActivity worksDetailInfoActivity) {
        return new WorksDetailInfoActivity$$Lambda$1(worksDetailInfoActivity);
    }

    @Override
    public void onClick(View view) {
        WorksDetailInfoActivity._access$lambda$0(this.activity, view);
    }
}
