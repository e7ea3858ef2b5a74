package com.ks.kaishustory.event;

/**
 * 功能描述:课程详情点击下载事件
 */

public class DownloadCourseEvent {
}
