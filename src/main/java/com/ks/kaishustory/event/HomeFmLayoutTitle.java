package com.ks.kaishustory.event;

/**
 * 功能描述:首页电台数据异步到达事件
 */

public class HomeFmLayoutTitle {
}
