/*
 * Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout, not served by any registry).
 */
package com.lcodecore.tkrefreshlayout;

public interface OnAnimEndListener {

    void onAnimEnd();
}
