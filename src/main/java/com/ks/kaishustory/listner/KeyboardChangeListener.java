package com.ks.kaishustory.listner;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘显示/隐藏监听: watches the activity window and reports when the soft keyboard opens or
 * closes. The keyboard counts as shown while it covers more than a quarter of the window.
 */
public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyBoardListener {
        /**
         * @param isShow         true when the keyboard has just opened
         * @param keyboardHeight its height in pixels, 0 when closed
         */
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }

    private final View mRootView;
    /**
     * May stay null. Changes are still tracked, just not reported.
     */
    private KeyBoardListener mKeyBoardListener;
    /**
     * Starts false, so the keyboard counts as closed until a layout shows otherwise.
     */
    private boolean mShowing;
    private final Rect mVisibleRect = new Rect();

    /**
     * Listens from construction on, so the activity must already have its window.
     */
    public KeyboardChangeListener(Activity activity) {
        mRootView = activity.getWindow().getDecorView();
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setKeyBoardListener(KeyBoardListener keyBoardListener) {
        mKeyBoardListener = keyBoardListener;
    }

    @Override
    public void onGlobalLayout() {
        int windowHeight = mRootView.getHeight();
        // Before the first layout the root has no height and there is nothing to compare.
        if (windowHeight <= 0) {
            return;
        }
        mRootView.getWindowVisibleDisplayFrame(mVisibleRect);
        // This is the part of the window below the visible frame. For example, a 2000 px window
        // with visible bottom 1200 gives 800 covered, which is over 500, so the keyboard counts as
        // shown.
        int coveredHeight = windowHeight - mVisibleRect.bottom;
        boolean show = coveredHeight > windowHeight / 4;
        // Only a change of state is reported, not every layout pass.
        if (show != mShowing) {
            mShowing = show;
            if (mKeyBoardListener != null) {
                mKeyBoardListener.onKeyboardChange(show, show ? coveredHeight : 0);
            }
        }
    }
}
