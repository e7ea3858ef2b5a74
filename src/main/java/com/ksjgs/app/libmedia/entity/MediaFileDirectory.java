/*
 * Holds one media store bucket's id, name, cover path and date, together with the MediaFile
 * entries the picker groups under it.
 */
package com.ksjgs.app.libmedia.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder (media store bucket) of the picker with the files in it.
 */
public class MediaFileDirectory {

    private String id;
    private String name;
    private String coverPath;
    private long dateAdded;
    /**
     * Starts as an empty list so that addMediaFile works without a setter call.
     */
    private List<MediaFile> mediaFiles = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    /**
     * Returns the live list, so the caller's changes alter this folder.
     */
    public List<MediaFile> getMediaFilesList() {
        return mediaFiles;
    }

    /**
     * Keeps the given list itself, not a copy; a null list is allowed by getMediaFilePaths.
     */
    public void setMediaFilesList(List<MediaFile> mediaFiles) {
        this.mediaFiles = mediaFiles;
    }

    public void addMediaFile(MediaFile mediaFile) {
        mediaFiles.add(mediaFile);
    }

    /**
     * The paths of the files, in a new list.
     */
    public List<String> getMediaFilePaths() {
        List<String> paths = new ArrayList<>();
        // A null list gives an empty result.
        if (mediaFiles != null) {
            for (MediaFile mediaFile : mediaFiles) {
                paths.add(mediaFile.path);
            }
        }
        return paths;
    }
}
