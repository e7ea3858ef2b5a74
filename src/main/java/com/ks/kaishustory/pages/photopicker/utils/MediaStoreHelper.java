/*
 * Reads the device's photos from the media store and groups them by folder. The returned list
 * always starts with an entry holding every photo. getPhotoDirs runs loadPhotoDirs as a background
 * task, then on the main thread passes the list to onSuccess or any exception to onFailed. Gif
 * files are included only when the SHOW_GIF argument is true.
 */
package com.ks.kaishustory.pages.photopicker.utils;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;

import com.ksjgs.app.libmedia.entity.MediaFile;
import com.ksjgs.app.libmedia.entity.MediaFileDirectory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从系统媒体库读照片，按文件夹分组；第一个是“所有图片”。参数 SHOW_GIF 为 false 时不要 gif。
 * 在后台读，结果在主线程回调。
 */
public class MediaStoreHelper {

    public static final String EXTRA_SHOW_GIF = "SHOW_GIF";
    public static final String ALL_PHOTOS = "所有图片";

    public interface MediaFileCallback {
        void onSuccess(List<MediaFileDirectory> dirs);

        void onFailed(Throwable e);
    }

    public static void getPhotoDirs(final Activity activity, Bundle args, final MediaFileCallback callback) {
        // A null bundle or a missing key means no gifs.
        final boolean showGif = args != null && args.getBoolean(EXTRA_SHOW_GIF, false);
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                try {
                    // The return type is Object so one value can carry either the list or the
                    // exception to onPostExecute.
                    return loadPhotoDirs(activity, showGif);
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onPostExecute(Object result) {
                // With no callback, the result is dropped.
                if (callback == null) {
                    return;
                }
                if (result instanceof Throwable) {
                    callback.onFailed((Throwable) result);
                } else {
                    callback.onSuccess((List<MediaFileDirectory>) result);
                }
            }
        }.execute();
    }

    static List<MediaFileDirectory> loadPhotoDirs(Activity activity, boolean showGif) {
        // The placeholder count must match selectionArgs: three "=?" terms, plus a fourth when
        // gifs are wanted, for the three or four MIME types below.
        String selection = MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or "
                + MediaStore.Images.Media.MIME_TYPE + "=?" + (showGif ? " or " + MediaStore.Images.Media.MIME_TYPE + "=?" : "");
        String[] selectionArgs = showGif ? new String[]{"image/jpeg", "image/png", "image/jpg", "image/gif"}
                : new String[]{"image/jpeg", "image/png", "image/jpg"};
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE};
        // Newest-first order matters: the first file seen in each folder becomes that folder's
        // cover and date.
        Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC");
        MediaFileDirectory all = new MediaFileDirectory();
        all.setName(ALL_PHOTOS);
        all.setId("ALL");
        // The LinkedHashMap keeps folders in the order their newest photo appears. For example,
        // rows A in Camera, B in Screenshots and C in Camera give Camera (cover A, holding A and
        // C) and then Screenshots (cover B).
        Map<String, MediaFileDirectory> dirs = new LinkedHashMap<>();
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    // Indexes follow the projection: 0 id, 1 path, 2 bucket id, 3 bucket name, 4
                    // date added, 5 size, 6 MIME type.
                    MediaFile file = new MediaFile(c.getInt(0), c.getString(1));
                    file.type = MediaFile.photo;
                    file.dateAdded = c.getLong(4);
                    file.size = c.getLong(5);
                    file.mimeType = c.getString(6);
                    // Zero-size entries are skipped before grouping, so they never create or count
                    // toward a folder.
                    if (file.size <= 0) {
                        continue;
                    }
                    String bucketId = c.getString(2);
                    MediaFileDirectory dir = dirs.get(bucketId);
                    if (dir == null) {
                        dir = new MediaFileDirectory();
                        dir.setId(bucketId);
                        dir.setName(c.getString(3));
                        dir.setCoverPath(file.path);
                        dir.setDateAdded(file.dateAdded);
                        dirs.put(bucketId, dir);
                    }
                    dir.addMediaFile(file);
                    all.addMediaFile(file);
                }
            } finally {
                // The cursor is closed even if reading a row throws; that exception then reaches
                // getPhotoDirs and onFailed.
                c.close();
            }
        }
        // The all-photos cover is its first and newest file. With no photos, no cover is set.
        if (!all.getMediaFilesList().isEmpty()) {
            all.setCoverPath(all.getMediaFilesList().get(0).path);
        }
        List<MediaFileDirectory> result = new ArrayList<>();
        // Even with a null cursor, the result holds the empty all-photos entry, so index 0 always
        // exists.
        result.add(all);
        result.addAll(dirs.values());
        return result;
    }
}
