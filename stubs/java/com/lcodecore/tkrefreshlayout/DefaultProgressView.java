/*
 * Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout, not served by any registry):
 * the header and footer used when none is set, a spinner built in code.
 */
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

class DefaultProgressView extends FrameLayout implements IHeaderView, IBottomView {

    private final ProgressBar progressBar;

    DefaultProgressView(Context context) {
        super(context);
        progressBar = new ProgressBar(context);
        int size = (int) (30 * context.getResources().getDisplayMetrics().density);
        addView(progressBar, new LayoutParams(size, size, Gravity.CENTER));
        reset();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPullingDown(float fraction, float maxHeadHeight, float headHeight) {
        show(fraction);
    }

    @Override
    public void onPullingUp(float fraction, float maxBottomHeight, float bottomHeight) {
        show(fraction);
    }

    @Override
    public void onPullReleasing(float fraction, float maxHeight, float height) {
        show(fraction);
    }

    @Override
    public void startAnim(float maxHeight, float height) {
        show(1f);
    }

    @Override
    public void onFinish(OnAnimEndListener animEndListener) {
        animEndListener.onAnimEnd();
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void reset() {
        progressBar.setVisibility(INVISIBLE);
    }

    private void show(float fraction) {
        progressBar.setVisibility(VISIBLE);
        progressBar.setAlpha(Math.min(1f, fraction));
    }
}
