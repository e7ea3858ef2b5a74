package com.liulishuo.filedownloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

/**
 * Stand-in for the FileDownloader fork that the app calls (com.liulishuo.filedownloader: tasks are
 * keyed by the caller's String id, create(id, url)). It really downloads over HTTP with OkHttp, one
 * task at a time on a background thread, into "path.temp" (resumed with a Range request when a
 * part is there) and renames it to the path when complete; listeners hear of it on the main
 * looper. There is no separate service process: the "service" is connected once init has run.
 * Task state is kept in memory; after a restart a finished file is known by its path.
 */
public class FileDownloader {

    private static final FileDownloader sImpl = new FileDownloader();

    final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * The library runs up to three downloads at once by default; here tasks run one after another,
     * so a long download holds back every task queued behind it.
     */
    final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Map<String, BaseDownloadTask> mTasks = new ConcurrentHashMap<>();
    private final List<FileDownloadConnectListener> mConnectListeners = new CopyOnWriteArrayList<>();
    private volatile OkHttpClient mClient;
    private volatile boolean mConnected;

    public static void init(Context context, FileDownloadHelper.OkHttpClientCustomMaker maker) {
        FileDownloadHelper.holdContext(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        OkHttpClient client = maker == null ? null : maker.customMake();
        sImpl.mClient = client != null ? client : new OkHttpClient();
        // In the library the service counts as connected only once it has been bound; here init
        // counts as connected at once, and listeners still hear of it on a later main-looper turn.
        sImpl.setConnected(true);
    }

    public static FileDownloader getImpl() {
        return sImpl;
    }

    public BaseDownloadTask create(String id, String url) {
        return new BaseDownloadTask(id, url);
    }

    public boolean isServiceConnected() {
        return mConnected;
    }

    public void addServiceConnectListener(FileDownloadConnectListener listener) {
        if (listener != null && !mConnectListeners.contains(listener)) {
            mConnectListeners.add(listener);
        }
    }

    public void removeServiceConnectListener(FileDownloadConnectListener listener) {
        mConnectListeners.remove(listener);
    }

    /** 没有任务在下载时断开 */
    public boolean unBindServiceIfIdle() {
        for (BaseDownloadTask task : mTasks.values()) {
            if (FileDownloadStatus.isIng(task.getStatus())) {
                return false;
            }
        }
        setConnected(false);
        return true;
    }

    public void pause(String id) {
        BaseDownloadTask task = mTasks.get(id);
        if (task != null) {
            task.pause();
        }
    }

    public void pauseAll() {
        for (BaseDownloadTask task : new ArrayList<>(mTasks.values())) {
            task.pause();
        }
    }

    public long getSoFar(String id) {
        BaseDownloadTask task = mTasks.get(id);
        return task == null ? 0 : task.getSoFarBytes();
    }

    public long getTotal(String id) {
        BaseDownloadTask task = mTasks.get(id);
        return task == null ? 0 : task.getTotalBytes();
    }

    /**
     * A task under way gives its state; otherwise a file at path is a completed download, a
     * "path.temp" a paused one.
     */
    public int getStatus(String id, String path) {
        BaseDownloadTask task = mTasks.get(id);
        if (task != null && FileDownloadStatus.isIng(task.getStatus())) {
            return task.getStatus();
        }
        if (path != null && new File(path).exists()) {
            return FileDownloadStatus.completed;
        }
        if (task != null && task.getStatus() != FileDownloadStatus.completed) {
            return task.getStatus();
        }
        if (path != null && new File(FileDownloadUtils.getTempPath(path)).exists()) {
            return FileDownloadStatus.paused;
        }
        return FileDownloadStatus.INVALID_STATUS;
    }

    OkHttpClient client() {
        if (mClient == null) {
            mClient = new OkHttpClient();
        }
        return mClient;
    }

    /** 任务开始：记下并排队下载 */
    void enqueue(BaseDownloadTask task) {
        if (!mConnected) {
            setConnected(true);
        }
        BaseDownloadTask old = mTasks.put(task.getId(), task);
        if (old != null && old != task) {
            old.pause();
        }
        mExecutor.execute(task);
    }

    private void setConnected(final boolean connected) {
        if (mConnected == connected) {
            return;
        }
        mConnected = connected;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (FileDownloadConnectListener l : mConnectListeners) {
                    if (connected) {
                        l.connected();
                    } else {
                        l.disconnected();
                    }
                }
            }
        });
    }
}
