package com.ks.kaishustory.event;

/**
 * 功能描述:会员详情里的子产品已全部购买事件
 */

public class VipDetailSubBuyedEvent {
}
