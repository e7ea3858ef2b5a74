package com.ks.kaishustory.pages.mylistened;

import android.os.AsyncTask;

import com.ks.kaishustory.bean.AudioDetailBean;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.bean.trainingcamp.LatestPlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the stories out of history rows off the main thread; the caller gets them in onPostExecute.
 * Rows whose json does not parse are left out.
 */
public class StoryJsonToBeanAsyncTask extends AsyncTask<Void, Void, List<AudioDetailBean>> {

    /**
     * Held as given and read on the background thread.
     */
    private final List<LatestPlayItem> rows;

    public StoryJsonToBeanAsyncTask(List<LatestPlayItem> rows) {
        this.rows = rows;
    }

    @Override
    protected List<AudioDetailBean> doInBackground(Void... voids) {
        List<AudioDetailBean> list = new ArrayList<>();
        // A null list of rows gives an empty result, never null.
        if (rows == null) {
            return list;
        }
        for (LatestPlayItem row : rows) {
            // Null rows are skipped, the same as rows whose json does not parse.
            StoryBean story = row == null ? null : StoryBean.parse(row.storyJson);
            if (story == null) {
                continue;
            }
            AudioDetailBean bean = new AudioDetailBean();
            bean.storyid = row.storyid;
            bean.voicetype = row.voicetype;
            // The raw json is kept next to the parsed story.
            bean.storyJson = row.storyJson;
            bean.listentime = row.listentime;
            bean.story = story;
            list.add(bean);
        }
        return list;
    }
}
