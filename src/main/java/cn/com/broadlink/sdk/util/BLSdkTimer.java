package cn.com.broadlink.sdk.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The SDK's one timer thread, shared by its periodic tasks.
 */
public final class BLSdkTimer {

    private static BLSdkTimer instance;

    /**
     * Daemon thread, so pending tasks do not keep the process alive. One thread runs every task in
     * turn, so a slow task delays the rest.
     */
    private final Timer timer = new Timer("BLSdkTimer", true);

    private BLSdkTimer() {
    }

    /**
     * Synchronized so that two first callers cannot create two timers.
     */
    public static synchronized BLSdkTimer getInstance() {
        if (instance == null) {
            instance = new BLSdkTimer();
        }
        return instance;
    }

    /**
     * Runs task after delay ms, then every period ms until the task is cancelled.
     */
    public void schedule(TimerTask task, long delay, long period) {
        // Fixed-delay: a late run pushes every later run back. Rescheduling a task that was
        // already scheduled or cancelled throws IllegalStateException.
        timer.schedule(task, delay, period);
    }
}
