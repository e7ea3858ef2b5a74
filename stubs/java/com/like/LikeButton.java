/*
 * Stand-in for LikeButton (com.like, not served by any registry): a heart that a tap turns on or
 * off, telling its OnLikeListener. Drawn in code (filled red when liked, grey outline when not).
 */
package com.like;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class LikeButton extends FrameLayout implements View.OnClickListener {

    private static final int LIKED_COLOR = 0xFFFF4B5B;
    private static final int UNLIKED_COLOR = 0xFFBBBBBB;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path heart = new Path();
    private boolean isChecked;
    private OnLikeListener likeListener;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LikeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Custom XML attributes are not read here. The real LikeButton takes its icon type, icon
        // size and liked/unliked drawables from attrs, while this stub always draws the heart
        // below.
        setWillNotDraw(false);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setOnClickListener(this);
    }

    public void setOnLikeListener(OnLikeListener likeListener) {
        this.likeListener = likeListener;
    }

    /** Sets the state without telling the listener. */
    public void setLiked(Boolean status) {
        isChecked = status != null && status;
        invalidate();
    }

    public boolean isLiked() {
        return isChecked;
    }

    @Override
    public void onClick(View v) {
        if (!isEnabled()) {
            return;
        }
        isChecked = !isChecked;
        // No animation plays in this stub. The real LikeButton runs its circle-and-dots burst when
        // a tap turns it on.
        invalidate();
        if (likeListener != null) {
            if (isChecked) {
                likeListener.liked(this);
            } else {
                likeListener.unLiked(this);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float s = Math.min(w, h) * 0.8f;
        if (s <= 0) {
            return;
        }
        float x = getPaddingLeft() + (w - s) / 2;
        float y = getPaddingTop() + (h - s) / 2;
        heart.reset();
        heart.moveTo(x + s / 2, y + s * 0.95f);
        heart.cubicTo(x - s * 0.1f, y + s * 0.5f, x + s * 0.1f, y - s * 0.05f, x + s / 2, y + s * 0.25f);
        heart.cubicTo(x + s * 0.9f, y - s * 0.05f, x + s * 1.1f, y + s * 0.5f, x + s / 2, y + s * 0.95f);
        heart.close();
        paint.setColor(isChecked ? LIKED_COLOR : UNLIKED_COLOR);
        paint.setStyle(isChecked ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawPath(heart, paint);
    }
}
