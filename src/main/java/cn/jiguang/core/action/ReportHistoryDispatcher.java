/*
 * Sends the whole pending report queue from CacheManager to the core's server as one JSON array,
 * tagged with the account uid and gzip-posted by HttpUtils. The reports leave the queue only on a
 * 2xx answer; otherwise they stay for the next call.
 */
package cn.jiguang.core.action;

import android.content.Context;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.core.account.AccountInfo;
import cn.jiguang.data.app.CacheManager;
import cn.jiguang.log.Logger2;
import cn.jiguang.net.HttpRequest;
import cn.jiguang.net.HttpResponse;
import cn.jiguang.net.HttpUtils;

import org.json.JSONArray;

/**
 * Sends the queued reports to the push server; they stay queued until the server took them.
 * Blocking: call it off the main thread.
 */
public final class ReportHistoryDispatcher {

    private ReportHistoryDispatcher() {
    }

    public static void report(Context context) {
        String server = JCoreInterface.getServerUrl();
        JSONArray reports = CacheManager.getPendingReports(context);
        // With no server set or an empty queue, no request is made.
        if (server == null || reports.length() == 0) {
            return;
        }
        HttpRequest request = new HttpRequest(server + "/report?uid=" + AccountInfo.getUid(context));
        try {
            request.setBody(reports.toString().getBytes("UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            return;
        }
        HttpResponse response = HttpUtils.httpPost(context, request);
        if (response.isSuccess()) {
            // The length taken before the post is used, so only the first reports.length() queued
            // entries are dropped: the ones just sent.
            CacheManager.removeReports(context, reports.length());
        } else {
            Logger2.warn("ReportHistory", "report failed: " + response.getStatusCode());
        }
    }
}
