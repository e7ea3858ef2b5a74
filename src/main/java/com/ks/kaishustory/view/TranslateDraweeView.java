/*
 * Starts an endless translationY animation between -4 dp and +4 dp, reversing every 1.2 s, each
 * time the view is attached. On detach it cancels the animation and resets the offset, so a reused
 * view starts from rest.
 */
package com.ks.kaishustory.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * An image that floats gently up and down while it is on screen.
 */
public class TranslateDraweeView extends SimpleDraweeView {

    private ObjectAnimator floating;

    public TranslateDraweeView(Context context) {
        super(context);
    }

    public TranslateDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        float distance = 4 * getResources().getDisplayMetrics().density;
        // Each attach builds a new animator, and the field holds it so detach can cancel that one.
        floating = ObjectAnimator.ofFloat(this, "translationY", -distance, distance);
        floating.setDuration(1200);
        floating.setRepeatMode(ValueAnimator.REVERSE);
        floating.setRepeatCount(ValueAnimator.INFINITE);
        floating.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (floating != null) {
            floating.cancel();
            floating = null;
        }
        // Cancelling leaves the last offset in place, so it is set back to zero here.
        setTranslationY(0);
        super.onDetachedFromWindow();
    }
}
