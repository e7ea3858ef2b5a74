package cn.com.broadlink.sdk.result.controller;

import cn.com.broadlink.base.BLBaseResult;

/**
 * A download: the HTTP status (200 when the file was saved) and where it was saved.
 */
public class BLDownloadScriptResult extends BLBaseResult {

    private String savePath;

    public String getSavePath() { return savePath; }

    public void setSavePath(String savePath) { this.savePath = savePath; }
}
