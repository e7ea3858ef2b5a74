package com.ks.kaishustory.pages.mydownload;

import android.os.AsyncTask;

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

    public static void post() {
        new AsyncTask<Void, Void, List<StoryBean>>() {
            @Override
            protected List<StoryBean> doInBackground(Void... voids) {
                List<StoryBean> lessons = new ArrayList<>();
                AliyunKsDownManager.getInstance().getAllTaskOrdedAndFinishedStoryInThread(lessons);
                return lessons;
            }

            @Override
            protected void onPostExecute(List<StoryBean> lessons) {
                BusProvider.getInstance().post(new EmailStoryListEvent(lessons));
            }
        }.execute();
    }
}
