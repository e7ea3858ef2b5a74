/*
 * Gives empty bodies for the start, progress, stop, wait and finish download events on top of
 * AliyunDownListener, so a subclass overrides only the events it handles.
 */
package cn.finalteam.filedownloaderfinal;

public class FileDownloaderCallback extends AliyunDownListener {

    public void onStart(int fileDownloaderId, long downloadId, long sofar, int total) {

    }

    public void onProgress(int fileDownloaderId, String fileName, long downloadId, long sofar, long total, int percent) {

    }

    public void onStop(int fileDownloaderId, long downloadId, long sofar, int total) {

    }

    public void onWait(int fileDownloaderId, String albumTitle) {

    }

    public void onFinish(int fileDownloaderId, String albumTitle, String path) {

    }
}
