package com.ks.kaishustory.event;

/**
 * 功能描述:详情页顶部展开区可以收起事件
 */

public class ExpanCanCloseEvent {
}
