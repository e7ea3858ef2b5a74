/*
 * Removes the downloads of the stories the user checks in the shared batch list, then tells the
 * download pages. The base activity gets the stories through handedStories and hands the checked
 * ones to onOk. onOk deletes each task on a background thread, and only once that is done posts
 * BatchDeleteEvent and DeleteOneStory on the main thread and closes. When the page was opened from
 * the lessons tab it also re-sends the lesson rows.
 */
package com.ks.kaishustory.pages.mydownload;

import android.os.AsyncTask;

import cn.finalteam.filedownloaderfinal.AliyunKsDownManager;
import cn.finalteam.filedownloaderfinal.DownloaderManager;

import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.event.BatchDeleteEvent;
import com.ks.kaishustory.event.DeleteOneStory;
import com.ks.kaishustory.utils.BusProvider;

import java.util.List;

/**
 * 批量删除: the opening list hands its stories over in the static field; "fromWhere" says which
 * (1 downloaded stories, 2 downloaded lessons, 3 downloading). The checked downloads and their
 * files are removed, then the download pages are told.
 */
public class MyBatchDeleteActivity extends BatchStoryActivity {

    /**
     * Set by the opening page before it starts this one; handedStories reads it.
     */
    public static List<StoryBean> finishStorys;

    @Override
    protected List<StoryBean> handedStories() {
        return finishStorys;
    }

    @Override
    protected String getTitleName() {
        return "批量删除";
    }

    @Override
    protected String getUmPageName() {
        return "批量删除";
    }

    @Override
    protected String okText() {
        return "删除";
    }

    @Override
    protected String notChoosable(StoryBean story) {
        // Returning no reason leaves every handed story open to checking.
        return null;
    }

    @Override
    protected void onOk(final List<StoryBean> chosen) {
        // Read before the task starts, so onPostExecute uses the value the page was opened with;
        // it is 1 when the extra is absent.
        final int fromWhere = getIntent().getIntExtra("fromWhere", 1);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                AliyunKsDownManager manager = AliyunKsDownManager.getInstance();
                for (StoryBean story : chosen) {
                    // The manager's own record for the id and type key is preferred, so deleteTask
                    // gets the bean the manager stored. The handed copy is used only when the
                    // manager has nothing under that key.
                    StoryBean known = manager.getItem(story.getIdTypeKey());
                    DownloaderManager.getInstance().deleteTask(known != null ? known : story);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void none) {
                BusProvider.getInstance().post(new BatchDeleteEvent());
                if (fromWhere == 2) {
                    // The lesson list is filled only from the posted event, so after a delete from
                    // the lessons tab its rows are read again and re-posted.
                    FinishedLessons.post();
                }
                BusProvider.getInstance().post(new DeleteOneStory());
                finish();
            }
        }.execute();
    }
}
