package com.ks.kaishustory.pages.mydownload;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import cn.finalteam.filedownloaderfinal.AliyunKsDownManager;

import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.event.EmailStoryListEvent;
import com.ks.kaishustory.utils.BusProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded lessons (every finished download that is not a story) for the lesson list
 * (DownWeikeListFragment), which gets them only through EmailStoryListEvent: read off the main
 * thread, then posted.
 */
public class FinishedLessons {

    /** The lesson list listens once its tab's pager has made it: the rows wait that long at most. */
    private static final int WAIT_TRIES = 40;
    /**
     * 40 tries of 50 ms each: the event waits about 2 s at most for a subscriber.
     */
    private static final long WAIT_STEP_MS = 50;

    public static void post() {
        new AsyncTask<Void, Void, List<StoryBean>>() {
            @Override
            protected List<StoryBean> doInBackground(Void... voids) {
                List<StoryBean> lessons = new ArrayList<>();
                // Fills the given list, here off the main thread.
                AliyunKsDownManager.getInstance().getAllTaskOrdedAndFinishedStoryInThread(lessons);
                return lessons;
            }

            @Override
            protected void onPostExecute(List<StoryBean> lessons) {
                // Runs on the main thread, so every check and the final post happen there.
                deliver(new EmailStoryListEvent(lessons), WAIT_TRIES);
            }
        }.execute();
    }

    private static void deliver(final EmailStoryListEvent event, final int triesLeft) {
        // Once the tries run out, the event is posted even with no subscriber.
        if (BusProvider.getInstance().hasSubscriberForEvent(EmailStoryListEvent.class) || triesLeft <= 0) {
            BusProvider.getInstance().post(event);
            return;
        }
        // Each retry runs on the main looper, the same thread as the first attempt.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                deliver(event, triesLeft - 1);
            }
        }, WAIT_STEP_MS);
    }
}
