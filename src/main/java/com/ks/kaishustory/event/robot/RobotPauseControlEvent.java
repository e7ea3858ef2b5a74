package com.ks.kaishustory.event.robot;

/**
 * 功能描述:机器人播放/暂停控制事件
 */

public class RobotPauseControlEvent {
}
