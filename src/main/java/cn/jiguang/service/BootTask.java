package cn.jiguang.service;

import android.content.Context;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.core.action.ReportHistoryDispatcher;

/**
 * Start of the core from the app: starts the push service, then sends what was left queued.
 */
final class BootTask implements Runnable {

    private final Context context;

    BootTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // Queued reports are sent only when init succeeds; otherwise they stay queued.
        if (JCoreInterface.init(context, true)) {
            ReportHistoryDispatcher.report(context);
        }
    }
}
