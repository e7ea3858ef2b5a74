package com.ksjgs.app.libmedia.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.ksjgs.app.libmedia.Config;
import com.ksjgs.app.libmedia.entity.MediaFile;
import com.ksjgs.app.libmedia.inter.ICompressVideoCallBack;
import com.ksjgs.videocompressor.VideoCompress;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Video work for upload: the thumbnail, and the compression through {@link VideoCompress} (which
 * passes a file within {@link Config#MAX_VIDEO_SIZE} through unchanged, as there is no codec).
 */
public class VideoCompressManager {

    private static volatile VideoCompressManager instance;

    /**
     * Kept so that unsubscribe can cancel whatever is still running.
     */
    private final List<VideoCompress.VideoCompressTask> tasks = new ArrayList<>();

    public static VideoCompressManager getInstance() {
        if (instance == null) {
            synchronized (VideoCompressManager.class) {
                if (instance == null) {
                    instance = new VideoCompressManager();
                }
            }
        }
        return instance;
    }

    /**
     * Writes file.uploadPath (a new file in the upload directory when it is not set). The callback
     * runs on the main thread; on success file.compress is true, on failure false.
     */
    public VideoCompress.VideoCompressTask compressVideo(Context context, final MediaFile file, final ICompressVideoCallBack callBack) {
        // A uploadPath that is already set is used as the output and written over.
        if (file.uploadPath == null) {
            file.uploadPath = new File(Config.getUploadSavePath(context),
                    "compress" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        }
        // One-element array because the listener needs the task, which is only known once
        // compressVideo returns.
        final VideoCompress.VideoCompressTask[] task = new VideoCompress.VideoCompressTask[1];
        task[0] = VideoCompress.compressVideo(file.path, file.uploadPath, Config.MAX_VIDEO_SIZE, new VideoCompress.CompressListener() {
            @Override
            public void onStart() {
                callBack.onStart(file);
            }

            @Override
            public void onSuccess() {
                tasks.remove(task[0]);
                file.compress = true;
                callBack.onSuccess(file);
            }

            @Override
            public void onFail() {
                tasks.remove(task[0]);
                file.compress = false;
                callBack.onError(file);
            }

            @Override
            public void onProgress(float percent) {
            }
        });
        tasks.add(task[0]);
        return task[0];
    }

    /**
     * Cancels every running compression; their callbacks are not called any more.
     */
    public void unsubscribe() {
        for (VideoCompress.VideoCompressTask task : tasks) {
            task.cancel(true);
        }
        tasks.clear();
    }

    /**
     * Writes a frame of the video as a JPEG to file.thumbPath (blocking; call it off the main
     * thread). Returns false when no frame can be read.
     */
    public boolean thumbVideo(MediaFile file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.path);
            // Without a time the platform picks a representative frame.
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) {
                return false;
            }
            FileOutputStream fos = new FileOutputStream(file.thumbPath);
            try {
                // Also false when the JPEG encoder fails.
                return frame.compress(Bitmap.CompressFormat.JPEG, Config.IMAGE_QUALITY, fos);
            } finally {
                fos.close();
                frame.recycle();
            }
        } catch (Exception e) {
            return false;
        } finally {
            // Released in every case; an error while releasing does not change the result.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
