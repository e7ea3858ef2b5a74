package com.ks.kaishustory.view.scrollposition;

/**
 * A screen with a collapsing app bar over a list: the list's rows ask it to open or close the bar,
 * and how much height the list has below it.
 */
public interface AppBarManager {

    void expandAppBar();

    void collapseAppBar();

    /**
     * This is the height in pixels. The two default methods below do nothing unless overridden.
     */
    int getVisibleHeightForRecyclerViewInPx();

    /** 让栏展开且可再滚动 */
    default void unlockAppBarOpen() {
    }

    /** 让栏收起并保持收起 */
    default void lockAppBarClosed() {
    }
}
