package com.ks.kaishustory.event;

/**
 * 功能描述:删除作业/评论事件
 */

public class DeleteCommentEvent {
}
