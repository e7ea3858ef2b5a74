/*
 * Draws the pull-to-refresh header as a centred row holding a small spinner and a grey hint text,
 * and reacts to the refresh layout's callbacks by changing only that text and the spinner's
 * visibility. The pull callbacks pick the hint from the pull fraction, startAnim shows the spinner
 * with the refreshing text, and onFinish and reset hide it again; getView returns this view itself
 * as the header to place.
 */
package com.ks.kaishustory.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.IHeaderView;
import com.lcodecore.tkrefreshlayout.OnAnimEndListener;

/**
 * The refresh header of the app's pull-to-refresh pages: "下拉刷新" while pulled less than the
 * header's height, "释放刷新" past it, a spinner with "正在刷新" while refreshing.
 */
public class TwinkingFreshLayout extends FrameLayout implements IHeaderView {

    static final String PULL = "下拉刷新";
    static final String RELEASE = "释放刷新";
    static final String REFRESHING = "正在刷新";

    private final ProgressBar progress;
    private final TextView text;

    public TwinkingFreshLayout(Context context) {
        this(context, null);
    }

    public TwinkingFreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        progress = new ProgressBar(context);
        // Sizes are in dp turned into pixels by the screen density, so at density 2 the spinner is
        // 36 by 36 pixels and the text's left padding is 16 pixels.
        row.addView(progress, new LinearLayout.LayoutParams((int) (18 * density), (int) (18 * density)));
        text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        text.setTextColor(Color.parseColor("#999999"));
        text.setPadding((int) (8 * density), 0, 0, 0);
        row.addView(text);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Starts in the idle state, with the spinner hidden and the pull hint shown.
        reset();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPullingDown(float fraction, float maxHeadHeight, float headHeight) {
        // A fraction below 1 means the header is not yet pulled to its full height; for example,
        // 0.6 shows the pull hint and 1.0 or more shows the release hint.
        text.setText(fraction < 1f ? PULL : RELEASE);
    }

    @Override
    public void onPullReleasing(float fraction, float maxHeadHeight, float headHeight) {
        // Only a release short of full height resets the text; past it the text is left unchanged.
        if (fraction < 1f) {
            text.setText(PULL);
        }
    }

    @Override
    public void startAnim(float maxHeadHeight, float headHeight) {
        progress.setVisibility(VISIBLE);
        text.setText(REFRESHING);
    }

    @Override
    public void onFinish(OnAnimEndListener animEndListener) {
        // The end listener is called at once, with no closing animation, so the layout can go on
        // immediately; the text stays as it is until reset restores it.
        progress.setVisibility(GONE);
        animEndListener.onAnimEnd();
    }

    @Override
    public void reset() {
        progress.setVisibility(GONE);
        text.setText(PULL);
    }
}
