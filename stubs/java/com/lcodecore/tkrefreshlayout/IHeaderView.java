/*
 * Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout, not served by any registry):
 * a header shown above the content while pulling down and refreshing.
 */
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IHeaderView {

    View getView();

    /** fraction: pulled distance / headHeight. */
    void onPullingDown(float fraction, float maxHeadHeight, float headHeight);

    void onPullReleasing(float fraction, float maxHeadHeight, float headHeight);

    /** The refresh started. */
    void startAnim(float maxHeadHeight, float headHeight);

    /** The refresh ended; call animEndListener.onAnimEnd() when the header is done. */
    void onFinish(OnAnimEndListener animEndListener);

    void reset();
}
