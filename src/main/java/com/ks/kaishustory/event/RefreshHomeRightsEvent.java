package com.ks.kaishustory.event;

/**
 * 功能描述:用户权益变化，刷新首页事件
 */

public class RefreshHomeRightsEvent {
}
