package com.ks.kaishustory.event;

/**
 * 功能描述:首页兴趣浮层显示事件
 */

public class InterestingFloatEvent {
}
