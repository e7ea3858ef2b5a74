package com.ks.kaishustory.event.robot;

/**
 * 功能描述:机器人播放状态变化事件
 */

public class RobotAudioStateChangeEvent {
}
