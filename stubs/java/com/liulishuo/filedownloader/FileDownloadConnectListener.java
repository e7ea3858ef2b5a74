package com.liulishuo.filedownloader;

/**
 * Stand-in for FileDownloader's service-connection listener (see FileDownloader): told when the
 * downloader becomes ready (init, or the first start after an unbind) and when it is unbound.
 */
public abstract class FileDownloadConnectListener {

    public abstract void connected();

    public abstract void disconnected();
}
