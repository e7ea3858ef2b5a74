package com.ks.kaishustory.event.robot;

/**
 * 功能描述:机器人播放列表条目点击事件
 */

public class PlayListClickEvent {
    /**
     * The clicked item: a device list item or a channel story.
     */
    public Object obj;

    /**
     * obj is untyped, so a receiver must check its class before casting.
     */
    public PlayListClickEvent(Object obj) {
        this.obj = obj;
    }
}
