/*
 * Stand-in for SwipeBackHelper (com.jude.swipbackhelper, not served by any registry): the swipe
 * settings of one activity. Once attached, a drag from the left edge moves the content right;
 * released past the close percent the activity finishes, else the content goes back.
 */
package com.jude.swipbackhelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeBackPage {

    final Activity mActivity;
    private final List<SwipeListener> mListeners = new ArrayList<>();
    private boolean mEnable = true;
    private float mEdgePercent = 0.1f;
    /**
     * The close percent is fixed at 0.3 here; the library lets setClosePercent change it.
     */
    private final float mClosePercent = 0.3f;
    private SwipeBackLayout mLayout;

    SwipeBackPage(Activity activity) {
        mActivity = activity;
    }

    public SwipeBackPage setSwipeBackEnable(boolean enable) {
        mEnable = enable;
        return this;
    }

    /** The share of the width, from the left, where a swipe may start. */
    public SwipeBackPage setSwipeEdgePercent(float swipeEdgePercent) {
        mEdgePercent = swipeEdgePercent;
        return this;
    }

    public SwipeBackPage addListener(SwipeListener listener) {
        mListeners.add(listener);
        return this;
    }

    void attach() {
        if (mLayout != null) {
            return;
        }
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        if (content == null) {
            return;
        }
        mLayout = new SwipeBackLayout(mActivity);
        decor.removeView(content);
        mLayout.addView(content);
        decor.addView(mLayout, 0);
    }

    private final class SwipeBackLayout extends FrameLayout {
        private final int mTouchSlop;
        private float mDownX;
        private float mDownY;
        private boolean mFromEdge;
        private boolean mDragging;

        SwipeBackLayout(Context context) {
            super(context);
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        private View content() {
            return getChildAt(0);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (!mEnable) {
                return false;
            }
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = ev.getX();
                    mDownY = ev.getY();
                    mDragging = false;
                    mFromEdge = mDownX <= getWidth() * mEdgePercent;
                    if (mFromEdge) {
                        for (SwipeListener l : new ArrayList<>(mListeners)) {
                            l.onEdgeTouch();
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = ev.getX() - mDownX;
                    if (mFromEdge && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                        mDragging = true;
                    }
                    break;
                default:
                    break;
            }
            return mDragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!mDragging && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                float dx = ev.getX() - mDownX;
                mDragging = mFromEdge && mEnable && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
            }
            if (!mDragging) {
                return mFromEdge && mEnable;
            }
            float dx = Math.max(0, ev.getX() - mDownX);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    moveTo(dx);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mDragging = false;
                    settle(getWidth() > 0 && dx / getWidth() >= mClosePercent);
                    break;
                default:
                    break;
            }
            return true;
        }

        private void moveTo(float x) {
            View content = content();
            if (content != null) {
                content.setTranslationX(x);
            }
            float percent = getWidth() > 0 ? x / getWidth() : 0;
            for (SwipeListener l : new ArrayList<>(mListeners)) {
                l.onScroll(percent, (int) x);
            }
        }

        /** Slides the content out (and finishes) or back. */
        private void settle(final boolean close) {
            View content = content();
            float from = content == null ? 0 : content.getTranslationX();
            ValueAnimator animator = ValueAnimator.ofFloat(from, close ? getWidth() : 0);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    moveTo((Float) animation.getAnimatedValue());
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (close) {
                        for (SwipeListener l : new ArrayList<>(mListeners)) {
                            l.onScrollToClose();
                        }
                        mActivity.finish();
                        mActivity.overridePendingTransition(0, 0);
                    }
                }
            });
            animator.start();
        }
    }
}
