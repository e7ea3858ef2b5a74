package com.ks.kaishustory.event;

/**
 * 功能描述:一个内容下载完成事件
 */

public class DownlaodOneStoryEvent {
    /**
     * Id of the finished task, the story's getIdTypeKey().
     */
    public String downloadId;
    /**
     * Source address of the finished download, stored as given.
     */
    public String url;

    public DownlaodOneStoryEvent(String downloadId, String url) {
        this.downloadId = downloadId;
        this.url = url;
    }
}
