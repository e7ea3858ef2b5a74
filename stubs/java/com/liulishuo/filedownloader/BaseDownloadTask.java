/*
 * Downloads in-process with an OkHttp call, resumes from a temp file through a Range header, and
 * posts each callback through FileDownloader's main handler. The real FileDownloader does the
 * downloading in its own service, by default in a separate process.
 */
package com.liulishuo.filedownloader;

import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for FileDownloader's download task (see FileDownloader): one URL into one path under the
 * caller's id. Its run() is the download itself, on the downloader's thread.
 */
public class BaseDownloadTask implements Runnable {

    private static final int BUFFER_SIZE = 8192;
    /** 不知道总长度时，每下载这么多回调一次进度 */
    private static final int UNKNOWN_LENGTH_STEP = 64 * 1024;

    private final String mId;
    private final String mUrl;
    private String mPath;
    private Object mTag;
    private FileDownloadListener mListener;
    private int mCallbackProgressTimes = 100;
    private int mMinIntervalUpdateSpeed;
    private int mAutoRetryTimes;

    private volatile int mStatus = FileDownloadStatus.INVALID_STATUS;
    private volatile long mSoFar;
    private volatile long mTotal;
    private volatile boolean mPauseRequested;
    private volatile Call mCall;

    BaseDownloadTask(String id, String url) {
        mId = id;
        mUrl = url;
    }

    /**
     * Returns the String id given at creation. The real FileDownloader's getId() returns an int
     * derived from the URL and path.
     */
    public String getId() {
        return mId;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getPath() {
        return mPath;
    }

    public BaseDownloadTask setPath(String path) {
        mPath = path;
        return this;
    }

    public Object getTag() {
        return mTag;
    }

    public BaseDownloadTask setTag(Object tag) {
        mTag = tag;
        return this;
    }

    public BaseDownloadTask setListener(FileDownloadListener listener) {
        mListener = listener;
        return this;
    }

    /** 整个下载过程中最多回调多少次进度；0 表示不回调 */
    public BaseDownloadTask setCallbackProgressTimes(int times) {
        mCallbackProgressTimes = times;
        return this;
    }

    /** 速度统计的最短间隔(ms)；这个替身不统计速度，只记下 */
    public BaseDownloadTask setMinIntervalUpdateSpeed(int minIntervalUpdateSpeedMs) {
        mMinIntervalUpdateSpeed = minIntervalUpdateSpeedMs;
        return this;
    }

    /** 出错后自动重试的次数 */
    public BaseDownloadTask setAutoRetryTimes(int autoRetryTimes) {
        mAutoRetryTimes = autoRetryTimes;
        return this;
    }

    public int getStatus() {
        return mStatus;
    }

    public long getSoFarBytes() {
        return mSoFar;
    }

    public long getTotalBytes() {
        return mTotal;
    }

    /**
     * The real start() returns the task id as an int. Here it returns nothing.
     */
    public void start() {
        if (FileDownloadStatus.isIng(mStatus)) {
            return;
        }
        mPauseRequested = false;
        mStatus = FileDownloadStatus.pending;
        final int soFar = (int) mSoFar;
        final int total = (int) mTotal;
        post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.pending(BaseDownloadTask.this, soFar, total);
                }
            }
        });
        FileDownloader.getImpl().enqueue(this);
    }

    /** 暂停：停止下载，回调 paused；已下的部分留在临时文件里 */
    public void pause() {
        if (!FileDownloadStatus.isIng(mStatus)) {
            return;
        }
        mPauseRequested = true;
        Call call = mCall;
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public void run() {
        int retries = mAutoRetryTimes;
        while (true) {
            if (mPauseRequested) {
                onPaused();
                return;
            }
            try {
                download();
                return;
            } catch (IOException | RuntimeException e) {
                if (mPauseRequested) {
                    onPaused();
                    return;
                }
                if (retries-- > 0) {
                    // The retry is only logged in this stub. The real FileDownloader also calls
                    // the listener's retry callback before each new attempt.
                    FileDownloadLog.d("retry " + mId + ": " + e);
                    continue;
                }
                onError(e);
                return;
            } finally {
                mCall = null;
            }
        }
    }

    private void download() throws IOException {
        if (mPath == null) {
            mPath = FileDownloadUtils.getDefaultSaveFilePath(mUrl);
        }
        File target = new File(mPath);
        File temp = new File(FileDownloadUtils.getTempPath(mPath));
        File dir = target.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs() && !dir.exists()) {
            throw new IOException("can't create " + dir);
        }
        long have = temp.exists() ? temp.length() : 0;
        Request.Builder request = new Request.Builder().url(mUrl);
        if (have > 0) {
            request.header("Range", "bytes=" + have + "-");
        }
        Call call = FileDownloader.getImpl().client().newCall(request.build());
        mCall = call;
        if (mPauseRequested) {
            call.cancel();
        }
        Response response = call.execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + mUrl);
            }
            ResponseBody body = response.body();
            final boolean isContinue = have > 0 && response.code() == 206;
            if (!isContinue) {
                have = 0;
            }
            long length = body.contentLength();
            mSoFar = have;
            mTotal = length < 0 ? -1 : have + length;
            mStatus = FileDownloadStatus.connected;
            final String etag = response.header("ETag");
            final int soFar = (int) mSoFar;
            final int total = (int) mTotal;
            post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.connected(BaseDownloadTask.this, etag, isContinue, soFar, total);
                    }
                }
            });
            mStatus = FileDownloadStatus.progress;
            long step = mTotal > 0 && mCallbackProgressTimes > 0 ? Math.max(1, mTotal / mCallbackProgressTimes) : UNKNOWN_LENGTH_STEP;
            long lastCallback = mSoFar;
            byte[] buffer = new byte[BUFFER_SIZE];
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(temp, isContinue);
            try {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    mSoFar += n;
                    if (mCallbackProgressTimes > 0 && mSoFar - lastCallback >= step) {
                        lastCallback = mSoFar;
                        postProgress();
                    }
                    if (mPauseRequested) {
                        throw new IOException("paused");
                    }
                }
            } finally {
                out.close();
            }
            if (mTotal > 0 && mSoFar != mTotal) {
                throw new IOException("incomplete: " + mSoFar + " of " + mTotal + " bytes");
            }
            mTotal = mSoFar;
            if (target.exists() && !target.delete()) {
                throw new IOException("can't replace " + target);
            }
            if (!temp.renameTo(target)) {
                throw new IOException("can't rename " + temp + " to " + target);
            }
        } finally {
            response.close();
        }
        mStatus = FileDownloadStatus.completed;
        FileDownloadLog.d("completed " + mId + " -> " + mPath);
        // Only completed is posted here. The real FileDownloader first calls blockComplete on the
        // download thread and then calls completed.
        post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.completed(BaseDownloadTask.this);
                }
            }
        });
    }

    private void postProgress() {
        final int soFar = (int) mSoFar;
        final int total = (int) mTotal;
        post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.progress(BaseDownloadTask.this, soFar, total);
                }
            }
        });
    }

    private void onPaused() {
        mStatus = FileDownloadStatus.paused;
        FileDownloadLog.d("paused " + mId + " at " + mSoFar);
        final int soFar = (int) mSoFar;
        final int total = (int) mTotal;
        post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.paused(BaseDownloadTask.this, soFar, total);
                }
            }
        });
    }

    private void onError(final Throwable e) {
        mStatus = FileDownloadStatus.error;
        FileDownloadLog.d("error " + mId + ": " + e);
        post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.error(BaseDownloadTask.this, e);
                }
            }
        });
    }

    private void post(Runnable r) {
        FileDownloader.getImpl().mMainHandler.post(r);
    }
}
