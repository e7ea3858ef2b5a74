package cn.com.broadlink.sdk.result.controller;

import cn.com.broadlink.base.BLBaseResult;

/**
 * A download's result: its status says whether the file was saved.
 */
public class BLDownloadScriptResult extends BLBaseResult {
}
