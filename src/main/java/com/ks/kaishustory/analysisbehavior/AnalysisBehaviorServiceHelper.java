/*
 * Uploads stored behavior points to the access-log endpoint one batch at a time, and drains the
 * store by chaining requests. bindAnalysisService sets the listener and the bound flag, and report
 * does nothing until that flag is set. Each report call reads up to BATCH_SIZE points, parses each
 * stored string and posts them together as one JSON array. On success it passes the batch's last
 * key to deletePoints, notifies the listener and calls report again; on failure it only notifies.
 * The static flags are read and written under the class lock, and sUploading keeps a second batch
 * from starting while one is in flight.
 */
package com.ks.kaishustory.analysisbehavior;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.ks.kaishustory.db.KSStoryDatabaseHelper;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.XMDataCallBack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 上传行为打点：数据库里存着的点一批一批 (每批 AnalysisBehaviorPointRecoder.BATCH_SIZE 条) 发给
 * 后台的访问日志接口，一次只发一批。发成功才从数据库删掉，失败的留到下次。绑定之前只存不发。
 */
public class AnalysisBehaviorServiceHelper {

    /** 每发完一批告诉一声 (sent 为 false 是没发成功) */
    public interface ReportListener {
        void onReport(int count, boolean sent);
    }

    private static boolean sBound;
    private static boolean sUploading;
    private static ReportListener sListener;

    /**
     * 开始上传：先把上次留下的点发出去。
     */
    public static synchronized void bindAnalysisService(ReportListener listener) {
        sListener = listener;
        sBound = true;
        report();
    }

    /**
     * 把存着的点 (含退出时写进数据库的) 发出去。
     */
    public static void onFirstStartReport() {
        report();
    }

    static synchronized void report() {
        if (!sBound || sUploading) {
            return;
        }
        LinkedHashMap<Long, String> points = KSStoryDatabaseHelper.getInstance().getPoints(AnalysisBehaviorPointRecoder.BATCH_SIZE);
        if (points.isEmpty()) {
            return;
        }
        // Ends as the key of the last entry in iteration order, and that key is the value passed
        // to deletePoints; for example, keys 7, 8, 9 give 9.
        long lastId = -1;
        List<Object> batch = new ArrayList<>();
        for (Map.Entry<Long, String> point : points.entrySet()) {
            lastId = point.getKey();
            batch.add(JSON.parse(point.getValue()));
        }
        sUploading = true;
        final long uploadedId = lastId;
        final int count = batch.size();
        HttpRequestHelper.accesslogs(JSONArray.toJSONString(batch), new XMDataCallBack<Object>() {
            @Override
            public void onDataReceived(Object data) {
                KSStoryDatabaseHelper.getInstance().deletePoints(uploadedId);
                finished(count, true);
                report();
            }

            @Override
            public void onRequestError(int statusCode, String rawMessage) {
                // Nothing is deleted here, so the same points are read again on the next report
                // call.
                finished(count, false);
            }
        });
    }

    private static synchronized void finished(int count, boolean sent) {
        sUploading = false;
        if (sListener != null) {
            sListener.onReport(count, sent);
        }
    }
}
