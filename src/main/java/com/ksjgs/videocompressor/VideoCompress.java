package com.ksjgs.videocompressor;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Video "compression" in the background. There is no video codec here, so nothing is re-encoded:
 * a source within the size limit is copied to the destination unchanged (it is already small
 * enough to upload) and reported as a success; a larger source, or a copy that fails, is reported
 * as a failure. A cancelled task reports nothing and leaves no partial file.
 */
public class VideoCompress {

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    /**
     * Must be called on the main thread, as AsyncTask.execute requires. maxSize is in bytes and is
     * compared with the source length.
     */
    public static VideoCompressTask compressVideo(String srcPath, String destPath, long maxSize, CompressListener listener) {
        VideoCompressTask task = new VideoCompressTask(listener, maxSize);
        task.execute(srcPath, destPath);
        return task;
    }

    public static class VideoCompressTask extends AsyncTask<String, Float, Boolean> {

        private final CompressListener mListener;
        private final long mMaxSize;

        public VideoCompressTask(CompressListener listener, long maxSize) {
            mListener = listener;
            mMaxSize = maxSize;
        }

        @Override
        protected void onPreExecute() {
            if (mListener != null) {
                mListener.onStart();
            }
        }

        @Override
        protected Boolean doInBackground(String... paths) {
            File src = new File(paths[0]);
            File dest = new File(paths[1]);
            long total = src.length();
            // A missing file has length 0, so it fails here like an empty one. So does anything
            // above mMaxSize, before dest is touched.
            if (!src.isFile() || total <= 0 || total > mMaxSize) {
                return false;
            }
            try {
                InputStream in = new FileInputStream(src);
                OutputStream out = new FileOutputStream(dest);
                try {
                    byte[] buf = new byte[64 * 1024];
                    long done = 0;
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        // Checked once per 64 KB chunk, so a cancel stops the copy within one
                        // chunk.
                        if (isCancelled()) {
                            break;
                        }
                        out.write(buf, 0, len);
                        done += len;
                        // Percent of bytes copied, e.g. 65536 of 262144 gives 25.0.
                        publishProgress(done * 100f / total);
                    }
                } finally {
                    in.close();
                    out.close();
                }
                // A cancelled copy may be partial, so dest is removed.
                if (isCancelled()) {
                    dest.delete();
                    return false;
                }
                return true;
            } catch (IOException e) {
                // Removes whatever was written before the failure.
                dest.delete();
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Float... percent) {
            if (mListener != null) {
                mListener.onProgress(percent[0]);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mListener != null) {
                if (result) {
                    mListener.onSuccess();
                } else {
                    mListener.onFail();
                }
            }
        }
    }
}
