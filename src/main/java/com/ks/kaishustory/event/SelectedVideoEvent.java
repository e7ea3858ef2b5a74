package com.ks.kaishustory.event;

import com.ksjgs.app.libmedia.entity.MediaFile;

import java.util.List;

/**
 * 功能描述:选好视频事件; the first entry of the list is the video
 */

public class SelectedVideoEvent {
    /**
     * Index 0 is the video; a receiver has to check the size before reading it.
     */
    public List<MediaFile> photoList;

    public SelectedVideoEvent(List<MediaFile> photoList) {
        this.photoList = photoList;
    }
}
