package com.ks.kaishustory.constants;

/**
 * Keys and limits of the media picker opened from the publish screen.
 */
public class MainConstant {
    /** Extra key: how many files may still be picked. */
    public static final String PICTURE_UPLOAD_MAX_NUM = "picture_upload_max_num";
    /** Extra key: which kind of media is picked (MediaFile.photo or MediaFile.video). */
    public static final String MEDIA_FILE = "media_file";
    /** A post holds at most nine photos (the nine-grid view). */
    public static final int PICTURE_UPLOAD_MAX = 9;
    /** A post holds one video. */
    public static final int VIDEO_UPLOAD_MAX = 1;
}
