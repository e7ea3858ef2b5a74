/*
 * Carries one flag: true when voice playback started, false when it paused.
 */
package com.ks.kaishustory.event;

/**
 * 功能描述:语音播放/暂停事件
 */

public class PlayVoiceEvent {
    public boolean isPlaying;

    public PlayVoiceEvent(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }
}
