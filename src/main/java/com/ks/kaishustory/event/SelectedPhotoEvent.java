/*
 * Carries the media files picked as photos; the list reference is stored as given, not copied.
 */
package com.ks.kaishustory.event;

import com.ksjgs.app.libmedia.entity.MediaFile;

import java.util.List;

/**
 * 功能描述:选好图片事件
 */

public class SelectedPhotoEvent {
    public List<MediaFile> photoList;

    public SelectedPhotoEvent(List<MediaFile> photoList) {
        this.photoList = photoList;
    }
}
