package com.ks.kaishustory.view;

import android.content.Context;
import android.widget.Scroller;

/**
 * A ViewPager scroller whose page switch always takes the same time, however far it goes.
 */
public class FixedSpeedScroll extends Scroller {

    /**
     * Every page switch lasts 300 ms, however many pages it crosses.
     */
    private static final int DURATION = 300;

    public FixedSpeedScroll(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The caller's duration is ignored on purpose.
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
