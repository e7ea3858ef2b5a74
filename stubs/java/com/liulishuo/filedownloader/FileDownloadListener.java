package com.liulishuo.filedownloader;

/**
 * Stand-in for FileDownloader's task listener (see FileDownloader). Called on the main looper:
 * pending, connected, progress…, then one of completed, paused or error. A total of -1 means the
 * server did not give a length.
 */
public abstract class FileDownloadListener {

    /**
     * Unlike FileDownloader, there are no started, retry, blockComplete or warn events.
     */
    protected abstract void pending(BaseDownloadTask task, int soFarBytes, int totalBytes);

    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
    }

    protected abstract void progress(BaseDownloadTask task, int soFarBytes, int totalBytes);

    protected abstract void completed(BaseDownloadTask task);

    protected abstract void paused(BaseDownloadTask task, int soFarBytes, int totalBytes);

    protected abstract void error(BaseDownloadTask task, Throwable e);
}
