package com.ks.kaishustory.event;

/**
 * 功能描述:课程讨论发布成功，刷新讨论列表事件
 */

public class CourseDiscussRefreshEvent {
}
