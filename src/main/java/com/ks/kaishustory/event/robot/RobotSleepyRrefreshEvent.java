package com.ks.kaishustory.event.robot;

/**
 * 功能描述:哄睡频道刷新事件
 */

public class RobotSleepyRrefreshEvent {
    /**
     * 1 asks the list for the refresh with state "1"; any other value refreshes plainly.
     */
    public int mRefreshState;

    /**
     * The value is stored unchecked; any value other than 1 gives the plain refresh.
     */
    public RobotSleepyRrefreshEvent(int mRefreshState) {
        this.mRefreshState = mRefreshState;
    }
}
