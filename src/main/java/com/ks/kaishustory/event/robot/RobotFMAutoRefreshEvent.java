package com.ks.kaishustory.event.robot;

/**
 * 功能描述:机器人电台列表自动刷新事件
 */

public class RobotFMAutoRefreshEvent {
}
