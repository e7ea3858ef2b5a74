package com.ks.kaishustory.event;

/**
 * 功能描述:首页已购数据异步到达事件
 */

public class HomePageMyBuyedHaveResultEvent {
}
