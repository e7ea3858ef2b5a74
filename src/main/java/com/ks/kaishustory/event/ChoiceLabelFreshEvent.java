package com.ks.kaishustory.event;

/**
 * 功能描述:选择兴趣标签后刷新"猜你喜欢"事件
 */

public class ChoiceLabelFreshEvent {
}
