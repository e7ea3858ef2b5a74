/*
 * Lets the user drag this layout's first child to the right with a finger and, on a release far
 * enough out, finishes the activity the view lives in; otherwise the child animates back into
 * place. Touches are handled this way only when a child exists, and downX, set on each press, is
 * the reference for every move that follows.
 */
package com.ks.kaishustory.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 右滑解锁: the lock screen's layer; its first child follows the finger to the right, and let go
 * past a third of the width it closes the screen's activity, otherwise it slides back.
 */
public class UnderView extends FrameLayout {

    private float downX;

    public UnderView(Context context) {
        super(context);
    }

    public UnderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a child there is nothing to move, so the touch gets FrameLayout's default
        // handling.
        View moving = getChildCount() > 0 ? getChildAt(0) : null;
        if (moving == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // Returning true on the press claims the gesture, so the following move and up
                // events come here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The offset is clamped at zero, so dragging left of the start leaves the child in
                // place; a press at 100 and a move to 40 gives 0, and a move to 300 gives 200.
                moving.setTranslationX(Math.max(0, event.getX() - downX));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Past a third of the width the activity finishes, e.g. 400 px on a 1080 px view
                // whose threshold is 360; a cancel always slides back, whatever the offset.
                if (moving.getTranslationX() > getWidth() / 3f && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    Activity activity = activity();
                    if (activity != null) {
                        activity.finish();
                    }
                } else {
                    moving.animate().translationX(0).setDuration(200).start();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Walks down the chain of wrapped contexts until it finds an Activity and returns null when
     * the chain ends without one, so a view built with a wrapped theme context still reaches its
     * activity.
     */
    private Activity activity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
