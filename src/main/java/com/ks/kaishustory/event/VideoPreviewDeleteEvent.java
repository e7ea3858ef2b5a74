/*
 * Names the media file deleted in the video preview; the constructor keeps the given reference
 * unchanged.
 */
package com.ks.kaishustory.event;

import com.ksjgs.app.libmedia.entity.MediaFile;

/**
 * 功能描述:视频预览里删除视频事件
 */

public class VideoPreviewDeleteEvent {
    public MediaFile mediaFile;

    public VideoPreviewDeleteEvent(MediaFile mediaFile) {
        this.mediaFile = mediaFile;
    }
}
