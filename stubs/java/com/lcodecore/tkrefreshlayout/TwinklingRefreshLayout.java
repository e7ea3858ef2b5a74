/*
 * Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout, not served by any registry):
 * a pull-to-refresh / pull-to-load-more layout around one content view. Pulling the content down
 * at its top past the header height (or up at its bottom past the footer height), or calling
 * startRefresh/startLoadMore, shows the header (footer) and calls the listener's onRefresh
 * (onLoadMore); finishRefreshing/finishLoadmore put the content back.
 * Over-scroll bouncing is not done (its setters only keep the flags).
 */
package com.lcodecore.tkrefreshlayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class TwinklingRefreshLayout extends RelativeLayout {

    private static final int ANIM_DURATION = 300;

    private final FrameLayout mHeadLayout;
    private final FrameLayout mBottomLayout;
    private final int mTouchSlop;
    private IHeaderView mHeadView;
    private IBottomView mBottomView;
    private PullListener mPullListener;

    private final float mHeadHeight;
    private final float mMaxHeadHeight;
    private final float mBottomHeight;
    private final float mMaxBottomHeight;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean enableOverScroll = true;
    private boolean overScrollRefreshShow = true;

    private boolean mRefreshing;
    private boolean mLoadingMore;
    /** Content offset: > 0 pulled down (header shown), < 0 pulled up (footer shown). */
    private float mOffset;
    private float mDownY;
    private boolean mDragging;
    private ValueAnimator mAnimator;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        mHeadHeight = 60 * density;
        mMaxHeadHeight = 120 * density;
        mBottomHeight = 60 * density;
        mMaxBottomHeight = 120 * density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeadLayout = new FrameLayout(context);
        mBottomLayout = new FrameLayout(context);
        setHeaderView(new DefaultProgressView(context));
        setBottomView(new DefaultProgressView(context));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        attachContainers();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachContainers();
    }

    /** The header goes first (drawn under the content), the footer last. */
    private void attachContainers() {
        if (mHeadLayout.getParent() == null) {
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) mMaxHeadHeight);
            lp.addRule(ALIGN_PARENT_TOP);
            addView(mHeadLayout, 0, lp);
        }
        if (mBottomLayout.getParent() == null) {
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) mMaxBottomHeight);
            lp.addRule(ALIGN_PARENT_BOTTOM);
            addView(mBottomLayout, lp);
        }
        applyOffset();
    }

    /** The content: the first child that is not the header or footer container. */
    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeadLayout && child != mBottomLayout) {
                return child;
            }
        }
        return null;
    }

    private void applyOffset() {
        View content = getContentView();
        if (content != null) {
            content.setTranslationY(mOffset);
        }
        mHeadLayout.setTranslationY(mOffset - mMaxHeadHeight);
        mBottomLayout.setTranslationY(mMaxBottomHeight + mOffset);
    }

    // ---- settings

    public void setOnRefreshListener(RefreshListenerAdapter refreshListener) {
        mPullListener = refreshListener;
    }

    public void setHeaderView(IHeaderView headerView) {
        if (headerView == null) {
            return;
        }
        mHeadView = headerView;
        mHeadLayout.removeAllViews();
        mHeadLayout.addView(headerView.getView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setBottomView(IBottomView bottomView) {
        if (bottomView == null) {
            return;
        }
        mBottomView = bottomView;
        mBottomLayout.removeAllViews();
        mBottomLayout.addView(bottomView.getView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setEnableRefresh(boolean enableRefresh) {
        this.enableRefresh = enableRefresh;
    }

    public void setEnableLoadmore(boolean enableLoadmore) {
        this.enableLoadmore = enableLoadmore;
    }

    public void setEnableOverScroll(boolean enableOverScroll) {
        this.enableOverScroll = enableOverScroll;
    }

    public void setOverScrollRefreshShow(boolean showRefreshingWhenOverScroll) {
        this.overScrollRefreshShow = showRefreshingWhenOverScroll;
    }

    // ---- refresh and load more

    /** Shows the header and calls onRefresh (nothing while a refresh or load is running). */
    public void startRefresh() {
        if (mRefreshing || mLoadingMore) {
            return;
        }
        mRefreshing = true;
        animateTo(mHeadHeight, null);
        mHeadView.startAnim(mMaxHeadHeight, mHeadHeight);
        if (mPullListener != null) {
            mPullListener.onRefresh(this);
        }
    }

    /** Shows the footer and calls onLoadMore (nothing while a refresh or load is running). */
    public void startLoadMore() {
        if (mRefreshing || mLoadingMore) {
            return;
        }
        mLoadingMore = true;
        animateTo(-mBottomHeight, null);
        mBottomView.startAnim(mMaxBottomHeight, mBottomHeight);
        if (mPullListener != null) {
            mPullListener.onLoadMore(this);
        }
    }

    /** Ends the refresh: the header finishes, then the content goes back. */
    public void finishRefreshing() {
        if (!mRefreshing) {
            return;
        }
        mRefreshing = false;
        mHeadView.onFinish(new OnAnimEndListener() {
            @Override
            public void onAnimEnd() {
                animateTo(0, new Runnable() {
                    @Override
                    public void run() {
                        mHeadView.reset();
                    }
                });
            }
        });
        if (mPullListener != null) {
            mPullListener.onFinishRefresh();
        }
    }

    /** Ends the load: the footer finishes and the content goes back. */
    public void finishLoadmore() {
        if (!mLoadingMore) {
            return;
        }
        mLoadingMore = false;
        mBottomView.onFinish();
        animateTo(0, new Runnable() {
            @Override
            public void run() {
                mBottomView.reset();
            }
        });
        if (mPullListener != null) {
            mPullListener.onFinishLoadMore();
        }
    }

    private void animateTo(float target, final Runnable end) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mOffset, target);
        mAnimator.setDuration(ANIM_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mOffset = (Float) animation.getAnimatedValue();
                applyOffset();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled && end != null) {
                    end.run();
                }
            }
        });
        mAnimator.start();
    }

    // ---- dragging

    private boolean canChildScrollUp() {
        View content = getContentView();
        return content != null && content.canScrollVertically(-1);
    }

    private boolean canChildScrollDown() {
        View content = getContentView();
        return content != null && content.canScrollVertically(1);
    }

    /** A drag starts past the touch slop, down at the content's top or up at its bottom. */
    private boolean shouldDrag(float dy) {
        if (mRefreshing || mLoadingMore) {
            return false;
        }
        return (dy > mTouchSlop && enableRefresh && !canChildScrollUp())
                || (dy < -mTouchSlop && enableLoadmore && !canChildScrollDown());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && shouldDrag(ev.getY() - mDownY)) {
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
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return enableRefresh || enableLoadmore;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (!mDragging && shouldDrag(dy)) {
                    mDragging = true;
                }
                if (mDragging) {
                    dragTo(dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    release();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    /** The content follows half the finger's travel, up to the max height. */
    private void dragTo(float dy) {
        if (dy > 0 && enableRefresh) {
            mOffset = Math.min(mMaxHeadHeight, dy / 2);
            float fraction = mOffset / mHeadHeight;
            mHeadView.onPullingDown(fraction, mMaxHeadHeight, mHeadHeight);
            if (mPullListener != null) {
                mPullListener.onPullingDown(this, fraction);
            }
        } else if (dy < 0 && enableLoadmore) {
            mOffset = -Math.min(mMaxBottomHeight, -dy / 2);
            float fraction = -mOffset / mBottomHeight;
            mBottomView.onPullingUp(fraction, mMaxBottomHeight, mBottomHeight);
            if (mPullListener != null) {
                mPullListener.onPullingUp(this, fraction);
            }
        } else {
            mOffset = 0;
        }
        applyOffset();
    }

    /** Past the header (footer) height the refresh (load) starts, else the content goes back. */
    private void release() {
        if (mOffset > 0) {
            float fraction = mOffset / mHeadHeight;
            mHeadView.onPullReleasing(fraction, mMaxHeadHeight, mHeadHeight);
            if (mPullListener != null) {
                mPullListener.onPullDownReleasing(this, fraction);
            }
            if (mOffset >= mHeadHeight) {
                startRefresh();
                return;
            }
            if (mPullListener != null) {
                mPullListener.onRefreshCanceled();
            }
            animateTo(0, new Runnable() {
                @Override
                public void run() {
                    mHeadView.reset();
                }
            });
        } else if (mOffset < 0) {
            float fraction = -mOffset / mBottomHeight;
            mBottomView.onPullReleasing(fraction, mMaxBottomHeight, mBottomHeight);
            if (mPullListener != null) {
                mPullListener.onPullUpReleasing(this, fraction);
            }
            if (-mOffset >= mBottomHeight) {
                startLoadMore();
                return;
            }
            if (mPullListener != null) {
                mPullListener.onLoadmoreCanceled();
            }
            animateTo(0, new Runnable() {
                @Override
                public void run() {
                    mBottomView.reset();
                }
            });
        }
    }
}
