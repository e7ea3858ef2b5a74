package com.ks.kaishustory.event.robot;

/**
 * 功能描述:机器人页面音频图标点击事件
 */

public class RobotAudioIconClickEvent {
}
