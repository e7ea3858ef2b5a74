package com.ks.kaishustory.event;

/**
 * 功能描述:播放评论语音事件 (a playing video pauses)
 */

public class PlayCommentVioceEvent {
}
