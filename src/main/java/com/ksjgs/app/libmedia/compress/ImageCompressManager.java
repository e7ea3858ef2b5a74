/*
 * Compresses a list of photos one at a time on a background thread. compressImage queues one task
 * per photo on the single executor. Each task either skips a photo whose compressed file still
 * exists or calls compress. compress reads the photo's bounds, decodes it with a sample size,
 * scales it and turns it upright through one Matrix (readRotation supplies the angle), writes a
 * JPEG and fills in the MediaFile fields. The result is then posted to the main looper. The
 * MediaFile objects are written from the executor thread, so they are shared between the caller
 * and the worker.
 */
package com.ksjgs.app.libmedia.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import com.ksjgs.app.libmedia.Config;
import com.ksjgs.app.libmedia.entity.MediaFile;
import com.ksjgs.app.libmedia.inter.ICompressImageCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Compresses photos for upload: each is scaled so that its longer side is at most
 * {@link Config#IMAGE_MAX_SIDE}, turned upright by its EXIF orientation and written as a JPEG into
 * the upload directory. The work runs on one background thread; the callback hears of each photo
 * on the main thread.
 */
public class ImageCompressManager {

    private static volatile ImageCompressManager instance;

    /**
     * With a single thread, photos are processed in submission order, and the main looper runs
     * posts first in, first out, so callbacks arrive in the list's order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Added to each output name so that two photos finished in the same millisecond still get
     * different files.
     */
    private final AtomicInteger sequence = new AtomicInteger();

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static ImageCompressManager getInstance() {
        if (instance == null) {
            synchronized (ImageCompressManager.class) {
                if (instance == null) {
                    instance = new ImageCompressManager();
                }
            }
        }
        return instance;
    }

    /**
     * On success file.uploadPath is the compressed JPEG and file.compress is true; a photo already
     * compressed is not done again. On failure file.compress is false.
     */
    public void compressImage(Context context, List<MediaFile> files, final ICompressImageCallBack callBack) {
        final String saveDir = Config.getUploadSavePath(context);
        // Only the list is copied; each MediaFile is the caller's own object and is changed on the
        // executor thread.
        for (final MediaFile file : new ArrayList<>(files)) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    boolean ok;
                    // The photo is skipped only when all three hold, so a compressed file that has
                    // since been deleted is made again.
                    if (file.compress && file.uploadPath != null && new File(file.uploadPath).exists()) {
                        ok = true;
                    } else {
                        ok = compress(file, saveDir);
                    }
                    final boolean success = ok;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                callBack.onSuccess(file);
                            } else {
                                callBack.onError(file);
                            }
                        }
                    });
                }
            });
        }
    }

    private boolean compress(MediaFile file, String saveDir) {
        // Cleared first so that every early return or caught error leaves the flag false;
        // uploadPath keeps its old value on failure.
        file.compress = false;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the size, without allocating pixels; an unreadable file leaves outWidth
            // and outHeight non-positive, which the next check turns into a failure.
            options.inJustDecodeBounds = true;
            decode(file.path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return false;
            }
            int longSide = Math.max(options.outWidth, options.outHeight);
            // Decode at the largest power-of-two reduction that still keeps the long side at or
            // above the target, then scale exactly.
            int sampleSize = 1;
            // For a long side of 3000 and a limit of 1000: 3000/2=1500 is at least 1000, so the
            // size becomes 2; 3000/4=750 is below, so the loop stops at 2 and the decoded long
            // side is 1500.
            while (longSide / (sampleSize * 2) >= Config.IMAGE_MAX_SIDE) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap = decode(file.path, options);
            if (bitmap == null) {
                return false;
            }
            Matrix matrix = new Matrix();
            int bitmapLongSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
            // Continuing the example, 1500 is above 1000, so the scale is 1000/1500, about 0.667.
            // An image whose decoded long side is already within the limit is not scaled.
            if (bitmapLongSide > Config.IMAGE_MAX_SIDE) {
                float scale = Config.IMAGE_MAX_SIDE / (float) bitmapLongSide;
                matrix.postScale(scale, scale);
            }
            // The rotation is applied after the scale; createBitmap shifts the rotated result so
            // that it starts at the origin.
            matrix.postRotate(readRotation(file.path));
            // An identity matrix means neither scaling nor rotation is needed, so the decoded
            // bitmap is written as is, with no copy.
            Bitmap result = matrix.isIdentity() ? bitmap
                    : Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            File out = new File(saveDir, "compress" + System.currentTimeMillis() + "_" + sequence.incrementAndGet() + ".jpg");
            FileOutputStream fos = new FileOutputStream(out);
            try {
                // A false result still runs the finally block, so the stream is closed and the
                // bitmaps are recycled.
                if (!result.compress(Bitmap.CompressFormat.JPEG, Config.IMAGE_QUALITY, fos)) {
                    return false;
                }
            } finally {
                fos.close();
                // result may be the same object as bitmap, so the copy is recycled only when it is
                // a distinct bitmap.
                if (result != bitmap) {
                    result.recycle();
                }
                bitmap.recycle();
            }
            // Set only after a complete write, so uploadPath never points at a failed output.
            file.uploadPath = out.getAbsolutePath();
            file.compress = true;
            return true;
        } catch (Exception | OutOfMemoryError e) {
            return false;
        }
    }

    /**
     * Closes the stream even when decoding throws; in bounds-only mode the returned bitmap is
     * null.
     */
    private static Bitmap decode(String path, BitmapFactory.Options options) throws IOException {
        FileInputStream in = new FileInputStream(path);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * Only the three plain rotations map to an angle; mirrored orientations, a missing tag or an
     * unreadable file give 0.
     */
    private static int readRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
