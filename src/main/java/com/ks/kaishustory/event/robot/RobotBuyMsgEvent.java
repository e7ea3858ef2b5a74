package com.ks.kaishustory.event.robot;

/**
 * 功能描述:机器人购买消息到达事件
 */

public class RobotBuyMsgEvent {
}
