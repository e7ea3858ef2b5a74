package com.ks.kaishustory.event.robot;

/**
 * 功能描述:刷新哄睡控制数据事件
 */

public class SleepyControlRefreshEvent {
}
