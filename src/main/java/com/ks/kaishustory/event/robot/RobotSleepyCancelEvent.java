package com.ks.kaishustory.event.robot;

/**
 * 功能描述:取消机器人哄睡事件
 */

public class RobotSleepyCancelEvent {
}
