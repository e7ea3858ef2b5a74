package com.ks.kaishustory.event;

/**
 * 功能描述:训练营课程更新事件
 */

public class CourseUpdateEvent {
}
