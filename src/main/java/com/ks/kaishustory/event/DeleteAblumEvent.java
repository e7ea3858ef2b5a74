package com.ks.kaishustory.event;

/**
 * 功能描述:删除下载的专辑事件
 */

public class DeleteAblumEvent {
}
