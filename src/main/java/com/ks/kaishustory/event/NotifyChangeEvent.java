package com.ks.kaishustory.event;

/**
 * 功能描述:列表内容有变化事件 (the pages refresh counts or empty views)
 */

public class NotifyChangeEvent {
}
