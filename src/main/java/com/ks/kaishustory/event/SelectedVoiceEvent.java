/*
 * Carries the recorded voice as one media file, stored exactly as the constructor receives it.
 */
package com.ks.kaishustory.event;

import com.ksjgs.app.libmedia.entity.MediaFile;

/**
 * 功能描述:录好语音事件
 */

public class SelectedVoiceEvent {
    public MediaFile voiceFile;

    public SelectedVoiceEvent(MediaFile voiceFile) {
        this.voiceFile = voiceFile;
    }
}
