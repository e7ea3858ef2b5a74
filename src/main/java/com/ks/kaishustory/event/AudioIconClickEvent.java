package com.ks.kaishustory.event;

/**
 * 功能描述:标题栏音频图标点击事件
 */

public class AudioIconClickEvent {
}
