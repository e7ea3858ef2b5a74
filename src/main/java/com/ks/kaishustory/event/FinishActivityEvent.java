package com.ks.kaishustory.event;

/**
 * 功能描述:关闭页面事件
 */

public class FinishActivityEvent {
}
