package com.baidu.duer.smartmate.proxy.controller;

import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.AudioplayerStatusPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.PlaybackInfoPayload;
import com.baidu.duer.smartmate.proxy.bean.RenderPlayerMessage;

/**
 * Hears the device's player: its state, its playback events (by name) and what it shows.
 */
public interface DCSRenderPlayerObserver {
    void onDataChanaged(String name, AudioplayerStatusPayload payload);

    /**
     * name tells which playback event the payload reports; the other two callbacks pass a name the
     * same way.
     */
    void onPlaybackInfoDataChanged(String name, PlaybackInfoPayload payload);

    void onRenderPlayInfoDataChanged(String name, RenderPlayerMessage message);
}
