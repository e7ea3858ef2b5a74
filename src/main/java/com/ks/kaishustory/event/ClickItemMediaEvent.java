package com.ks.kaishustory.event;

/**
 * 功能描述:课程详情里点击图片/视频事件
 */

public class ClickItemMediaEvent {
}
