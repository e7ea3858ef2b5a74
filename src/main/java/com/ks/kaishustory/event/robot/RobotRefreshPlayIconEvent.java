package com.ks.kaishustory.event.robot;

/**
 * 功能描述:刷新机器人播放图标事件
 */

public class RobotRefreshPlayIconEvent {
}
