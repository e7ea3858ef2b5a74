package com.ks.kaishustory.event;

/**
 * 功能描述:批量删除下载内容事件 (the album lists reload)
 */

public class BatchDeleteEvent {
}
