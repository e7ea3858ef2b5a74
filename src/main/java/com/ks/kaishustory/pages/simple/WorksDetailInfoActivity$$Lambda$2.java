package com.ks.kaishustory.pages.simple;

import android.view.View;

/**
 * Click listener that forwards every click to the activity's _access$lambda$1 with the clicked
 * view.
 */
final class WorksDetailInfoActivity$$Lambda$2 implements View.OnClickListener {
    private final WorksDetailInfoActivity activity;

    private WorksDetailInfoActivity$$Lambda$2(WorksDetailInfoActivity worksDetailInfoActivity) {
        this.activity = worksDetailInfoActivity;
    }

    private static View.OnClickListener get$Lambda(WorksDetailInfoActivity worksDetailInfoActivity) {
        return new WorksDetailInfoActivity$$Lambda$2(worksDetailInfoActivity);
    }

    /**
     * Each call makes a new listener bound to the given activity.
     */
    public static View.OnClickListener lambdaFactory$(WorksDetailInfoActivity worksDetailInfoActivity) {
        return new WorksDetailInfoActivity$$Lambda$2(worksDetailInfoActivity);
    }

    @Override
    public void onClick(View view) {
        WorksDetailInfoActivity._access$lambda$1(this.activity, view);
    }
}
