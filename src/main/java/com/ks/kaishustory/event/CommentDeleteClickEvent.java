package com.ks.kaishustory.event;

/**
 * 功能描述:点击删除评论事件
 */

public class CommentDeleteClickEvent {
}
