/*
 * Keeps one process-wide instance that runs background Runnables on two executors: a single-thread
 * executor that runs tasks one at a time in submission order, and a one-thread pool whose idle
 * thread exits after two seconds. Each execute method first replaces a shut-down executor, then
 * submits the task. shutdownExecutor is a static helper that stops any executor gracefully, then
 * by force.
 */
package cn.jiguang.util;

import cn.jiguang.log.Logger2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadManager {

  /**
   * Created when the class loads; the private constructor keeps it the only instance.
   */
  private static ThreadManager instance = new ThreadManager();
  private ArrayList<WeakReference<ScheduledFuture<?>>> futures =
          new ArrayList<WeakReference<ScheduledFuture<?>>>();
  private ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
  private ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
  private long idleTimeout = 5;
  private ExecutorService workExecutor = createThreadPool();

  public static ThreadManager getInstance() {
    return instance;
  }

  public static void shutdownExecutor(ExecutorService executor) {
    if (executor != null) {
      try {
        executor.shutdown();
        // Waits 100 ms for queued and running tasks; on timeout shutdownNow interrupts the workers
        // and a second 100 ms wait follows, so the call blocks for about 200 ms at most.
        boolean result = executor.awaitTermination(100, TimeUnit.MILLISECONDS);
        if (result) {
          return;
        }
        executor.shutdownNow();
        executor.awaitTermination(100, TimeUnit.MILLISECONDS);
        // we don't care if this succeeded currently...
      } catch (InterruptedException iex) {
        executor.shutdownNow();
        // Restores the interrupt flag cleared by the caught exception so callers further up can
        // still see it.
        Thread.currentThread().interrupt();
      }
    } else {
      Logger2.warn("ThreadUtil", "executor was null");
    }
  }

  private ThreadManager() {
  }

  private static ExecutorService createThreadPool() {
    // Core and maximum size are both 1 and the LinkedBlockingQueue is unbounded, so extra tasks
    // wait in the queue instead of being rejected; allowCoreThreadTimeOut lets the lone thread
    // exit after 2 s idle, so an idle pool holds no thread.
    ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 2L,
                                                         TimeUnit.SECONDS,
                                                         new LinkedBlockingQueue<Runnable>());
    executor.allowCoreThreadTimeOut(true);
    return executor;
  }

  public final void executeSingle(Runnable runnable) {
    // A shut-down executor rejects every task, so a new one takes its place before submitting.
    if (singleExecutor.isShutdown()) {
      singleExecutor = Executors.newSingleThreadExecutor();
    }
    try {
      singleExecutor.execute(runnable);
    } catch (RejectedExecutionException e) {
      // rejected tasks are dropped
    }
  }

  public final void executePool(Runnable runnable) {
    if (workExecutor.isShutdown()) {
      workExecutor = createThreadPool();
    }
    try {
      workExecutor.execute(runnable);
    } catch (RejectedExecutionException e) {
      // rejected tasks are dropped
    }
  }
}
