package com.ks.kaishustory.event;

/**
 * 功能描述:已学习状态刷新(日历)事件
 */

public class HaselearnedRefreshEvent {
}
