package com.ks.kaishustory.event;

/**
 * 功能描述:播放器状态变化事件
 */

public class EXOPlayStateEvent {
    /**
     * The player's playback state: 1 idle, 2 buffering, 3 ready, 4 ended.
     */
    public int state;
    /**
     * Story id of the audio the state belongs to.
     */
    public int voiceId;

    /**
     * state is passed through unchecked; voiceId lets receivers ignore other stories' events.
     */
    public EXOPlayStateEvent(int state, int voiceId) {
        this.state = state;
        this.voiceId = voiceId;
    }
}
