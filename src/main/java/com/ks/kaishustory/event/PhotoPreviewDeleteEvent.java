/*
 * Names the media file removed in the photo preview; the constructor stores the given reference,
 * null included.
 */
package com.ks.kaishustory.event;

import com.ksjgs.app.libmedia.entity.MediaFile;

/**
 * 功能描述:图片预览里删除一张图片事件
 */

public class PhotoPreviewDeleteEvent {
    public MediaFile mediaFile;

    public PhotoPreviewDeleteEvent(MediaFile mediaFile) {
        this.mediaFile = mediaFile;
    }
}
