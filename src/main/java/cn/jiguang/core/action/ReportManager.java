package cn.jiguang.core.action;

import android.content.Context;
import android.content.Intent;

import cn.jiguang.data.app.CacheManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queues each handled intent as an event report of its sdk; ReportHistoryDispatcher sends them.
 */
public final class ReportManager {

    private static final ReportManager instance = new ReportManager();

    private ReportManager() {
    }

    public static ReportManager getInstance() {
        return instance;
    }

    /**
     * @param sdkType the sdk the intent is for; null counts as the core itself
     */
    public static void handleIntent(Context context, String sdkType, Intent intent) {
        // An intent without an action is not queued, since the action is what the report carries.
        if (context == null || intent == null || intent.getAction() == null) {
            return;
        }
        JSONObject report = new JSONObject();
        try {
            // The sdk tag says which sdk the intent was for, with "core" when none is given.
            report.put("sdk", sdkType != null ? sdkType : "core");
            report.put("action", intent.getAction());
            report.put("time", System.currentTimeMillis());
        } catch (JSONException ignored) {
            // keys are fixed strings: put does not fail here
        }
        // The queue holds 50 reports at most, and CacheManager drops the oldest past that.
        CacheManager.addReport(context, report);
    }
}
