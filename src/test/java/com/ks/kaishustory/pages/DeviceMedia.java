package com.ks.kaishustory.pages;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device's media store for the picker tests: files added to Robolectric's media provider (it
 * names each file's place; the bytes are written there), in the folder (bucket) given, each one
 * newer than the one before.
 */
public final class DeviceMedia {

    /**
     * Shared by every test in the run. Each add raises it by one (1500000001, 1500000002, ...), so
     * DATE_ADDED always grows in the order files are added.
     */
    private static long sDate = 1500000000L;

    private DeviceMedia() {
    }

    /** A photo: a PNG of one colour. */
    public static File photo(String bucket, String name, int color) throws IOException {
        // A photo has a duration of 0.
        Uri uri = add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, bucket, name, "image/png", 0);
        File file = file(uri);
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The stored size is the real length of the PNG that was written.
        size(uri, file.length());
        return file;
    }

    /** A video of these bytes, which the store reports with the size and length (ms) given. */
    public static File video(String name, int bytes, long storeSize, long durationMs) throws IOException {
        Uri uri = add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Camera", name, "video/mp4", durationMs);
        File file = file(uri);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        size(uri, storeSize);
        return file;
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static Uri add(Uri table, String bucket, String name, String mime, long durationMs) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        // The item is placed under DCIM/<bucket>/.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/" + bucket + "/");
        Uri uri = resolver().insert(table, values);
        // These columns are written in an update after the row exists, so they hold the values
        // given here.
        values = new ContentValues();
        // The bucket's hashCode, as text: every item of one bucket name shares one id.
        values.put(MediaStore.MediaColumns.BUCKET_ID, String.valueOf(bucket.hashCode()));
        values.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, bucket);
        values.put(MediaStore.MediaColumns.DATE_ADDED, ++sDate);
        values.put(MediaStore.MediaColumns.DURATION, durationMs);
        resolver().update(uri, values, null, null);
        return uri;
    }

    /** Where the store keeps the item. */
    private static File file(Uri uri) {
        // DATA is the path the store gave the item. Its folders are made so the bytes can be
        // written there.
        try (Cursor c = resolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            File file = new File(c.getString(0));
            file.getParentFile().mkdirs();
            return file;
        }
    }

    private static void size(Uri uri, long size) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.SIZE, size);
        resolver().update(uri, values, null, null);
    }
}
