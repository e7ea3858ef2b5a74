/*
 * Stand-in for SwipeBackHelper (com.jude.swipbackhelper, not served by any registry): told about
 * the edge swipe that closes a page.
 */
package com.jude.swipbackhelper;

public interface SwipeListener {

    /** percent: the share of the width the page has moved; px: the distance. */
    void onScroll(float percent, int px);

    void onEdgeTouch();

    void onScrollToClose();
}
