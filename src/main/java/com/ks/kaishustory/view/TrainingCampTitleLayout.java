/*
 * Lays out one horizontal row: a weighted title that takes the spare width, followed by a small
 * rounded pill button. The button starts hidden and in the active style. switchBtnStatus recolours
 * its text and shared background drawable and enables or disables it. The other setters change the
 * button's text, size, visibility and click handler.
 */
package com.ks.kaishustory.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 训练营的标题行: a title on the left and a button on the right (hidden until asked for), either
 * active (status 1: filled, clickable) or inactive (status 2: grey, not clickable).
 */
public class TrainingCampTitleLayout extends LinearLayout {

    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_INACTIVE = 2;

    private final TextView title;
    private final TextView button;
    /**
     * The background drawable is kept as a field so switchBtnStatus can recolour it in place.
     */
    private final GradientDrawable buttonBg = new GradientDrawable();

    public TrainingCampTitleLayout(Context context) {
        this(context, null);
    }

    public TrainingCampTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTextColor(Color.parseColor("#333333"));
        // A width of 0 with weight 1 lets the title fill whatever space the button leaves.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        button = new TextView(context);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        button.setGravity(Gravity.CENTER);
        button.setPadding((int) (8 * density), 0, (int) (8 * density), 0);
        buttonBg.setCornerRadius(9 * density);
        button.setBackground(buttonBg);
        button.setVisibility(GONE);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (18 * density)));
        switchBtnStatus(STATUS_ACTIVE);
    }

    public void setTitleStr(String text) {
        title.setText(text);
    }

    public void setClickButtonVisibility(int visibility) {
        button.setVisibility(visibility);
    }

    public void setButtonText(String text) {
        button.setText(text);
    }

    public void setButtonSize(int width, int height) {
        // The cast works because the button was added with this layout's LayoutParams. The width
        // and height are in pixels, not dp.
        LayoutParams lp = (LayoutParams) button.getLayoutParams();
        lp.width = width;
        lp.height = height;
        button.setLayoutParams(lp);
    }

    public void setOnBtnClickListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    public void switchBtnStatus(int status) {
        // Any value other than 1 counts as inactive, not only 2.
        boolean active = status == STATUS_ACTIVE;
        // A disabled button gets no clicks, so an inactive one ignores its listener.
        button.setEnabled(active);
        button.setTextColor(active ? Color.WHITE : Color.parseColor("#999999"));
        buttonBg.setColor(active ? Color.parseColor("#FF6F6F") : Color.parseColor("#EEEEEE"));
    }
}
