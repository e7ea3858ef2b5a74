package com.sobot.chat.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * Stand-in for Sobot's repeated-tap guard (com.sobot.chat.utils): a tap on the watched view within
 * the time span after the last accepted tap counts as a fast click.
 */
public class FastClickChecker {

    private long mTimeSpan = 500;
    private View mView;
    private long mLastClick;

    public void setTimeSpan(long timeSpan) {
        mTimeSpan = timeSpan;
    }

    public void setView(View view) {
        mView = view;
        mLastClick = 0;
    }

    public boolean isFastClick(View view) {
        if (view == null || view != mView) {
            return false;
        }
        long now = SystemClock.elapsedRealtime();
        if (mLastClick != 0 && now - mLastClick < mTimeSpan) {
            return true;
        }
        mLastClick = now;
        return false;
    }
}
