package com.liulishuo.filedownloader.model;

/**
 * Stand-in for FileDownloader's task states (com.liulishuo.filedownloader, see FileDownloader):
 * above 0 a task is under way, below 0 it has stopped.
 */
public class FileDownloadStatus {
    /**
     * The library declares these states as byte.
     */
    public static final int INVALID_STATUS = 0;
    public static final int pending = 1;
    public static final int connected = 2;
    public static final int progress = 3;
    public static final int error = -1;
    public static final int paused = -2;
    public static final int completed = -3;

    public static boolean isIng(int status) {
        return status > 0;
    }
}
