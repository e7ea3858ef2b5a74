/*
 * Gson fills token and offset from a playback event's payload; ControllerManager hands it to the
 * player observers for every audio-player name except the status.
 */
package com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

/**
 * A playback event's position in the playing item.
 */
public class PlaybackInfoPayload extends Payload {
    private String token;
    private long offsetInMilliseconds;

    public String getToken() {
        return token;
    }

    public long getOffsetInMilliseconds() {
        return offsetInMilliseconds;
    }
}
