package com.ks.kaishustory.event;

/**
 * 功能描述:下载队列全部完成事件
 */

public class DownloadAllOKStory {
}
