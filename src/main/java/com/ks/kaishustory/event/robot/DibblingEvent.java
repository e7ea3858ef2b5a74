/*
 * Wraps the robot's on-demand play data in one public field, set by the constructor as passed.
 */
package com.ks.kaishustory.event.robot;

import com.ks.kaishustory.bean.robot.DibblingEventData;

/**
 * 功能描述:机器人点播事件
 */

public class DibblingEvent {
    public DibblingEventData dibblingEventData;

    public DibblingEvent(DibblingEventData dibblingEventData) {
        this.dibblingEventData = dibblingEventData;
    }
}
