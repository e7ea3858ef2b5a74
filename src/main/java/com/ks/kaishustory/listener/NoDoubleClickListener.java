package com.ks.kaishustory.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops a click coming within a second of the last accepted one.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_DELAY_TIME = 1000;

    // Starts one delay back, so the very first click always passes.
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public void onClick(View v) {
        long currentTime = SystemClock.elapsedRealtime();
        // elapsedRealtime is unaffected by wall-clock changes. Dropped clicks do not move
        // lastClickTime, so the second is counted from the last accepted click.
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    protected abstract void onNoDoubleClick(View v);
}
