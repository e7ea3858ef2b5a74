package com.ks.kaishustory.event;

/**
 * 功能描述:评论列表有变化事件
 */

public class CommentChangedEvent {
}
