/*
 * Shows listening history rows on top of StoryDownRowAdapter, and resolves each row's story
 * through storyOf with a cache for stories parsed from stored json. A row tap builds a playing
 * list from every row that resolves to a story and starts the player at the tapped one. The delete
 * label removes the history entry from the database, drops the row and reports the removed item to
 * the UpdateNotify callback. The base class's bindDown draws the download state.
 */
package com.ks.kaishustory.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.download.StoryDownRowAdapter;
import com.ks.kaishustory.bean.AudioDetailBean;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.bean.trainingcamp.LatestPlayItem;
import com.ks.kaishustory.db.KSStoryDatabaseHelper;
import com.ks.kaishustory.listner.UpdateNotify;
import com.ks.kaishustory.pages.storyplayer.StoryPlayerActivity;
import com.ks.kaishustory.storyaudioservice.PlayingControlHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Listening history: a tap plays the listed stories from the row, the state text downloads it,
 * "删除" takes the row out of the history and tells the page (UpdateNotify) so it recounts.
 */
public class MyListenHistoryRecyclerAdapter extends StoryDownRowAdapter<LatestPlayItem> {

    /** Clicks are bound on the row views; this hook lets every touch through. */
    public final RecyclerView.OnItemTouchListener innerItemListener = innerItemListner;

    /**
     * May be null, in which case deleting a row only updates the list.
     */
    private final UpdateNotify<LatestPlayItem> updateNotify;
    /**
     * Caches parsed stories per history row. The weak keys let an entry go once its row object is
     * no longer referenced, and lookups use the row's equals and hashCode.
     */
    private final Map<LatestPlayItem, StoryBean> parsed = new WeakHashMap<>();

    public MyListenHistoryRecyclerAdapter(UpdateNotify<LatestPlayItem> updateNotify) {
        super(R.layout.item_collect_story);
        this.updateNotify = updateNotify;
    }

    /** Rows of a refresh hold the stored json; rows of later pages come parsed (AudioDetailBean). */
    @Override
    protected StoryBean storyOf(LatestPlayItem item) {
        // Rows that are AudioDetailBean already carry a parsed story, so they skip both parsing
        // and the cache.
        if (item instanceof AudioDetailBean) {
            return ((AudioDetailBean) item).story;
        }
        StoryBean story = parsed.get(item);
        // A null parse result reads back as null, so a row whose json yields no story is parsed
        // again on every call.
        if (story == null) {
            story = StoryBean.parse(item.storyJson);
            parsed.put(item, story);
        }
        return story;
    }

    @Override
    protected void convert(BaseViewHolder helper, final LatestPlayItem item) {
        final StoryBean story = storyOf(item);
        // Rows without a story are skipped, so no text or click handlers are set on them.
        if (story == null) {
            return;
        }
        ((SimpleDraweeView) helper.getView(R.id.iv_item_cover)).setImageURI(story.getIconurl());
        helper.setText(R.id.tv_item_name, story.getStoryname());
        helper.setText(R.id.tv_item_sub, story.getAblumname());
        helper.setText(R.id.tv_item_remove, "删除");
        bindDown(helper, story);
        // Handlers are set again on every bind so that they capture this row's story and item.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(story);
            }
        });
        helper.setOnClickListener(R.id.tv_item_remove, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The database entry is deleted by story id and voice type. The row's index is
                // then looked up again because rows may have moved since binding, and -1 means it
                // is already gone.
                KSStoryDatabaseHelper.getInstance().deleteListnedStory(item.storyid, item.voicetype);
                int index = getData().indexOf(item);
                if (index >= 0) {
                    remove(index);
                }
                if (updateNotify != null) {
                    // The removed item goes to the page through onItemClick so the page can
                    // recount.
                    updateNotify.onItemClick(item);
                }
            }
        });
    }

    private void play(StoryBean story) {
        // The list is rebuilt from all current rows, skipping any without a story, so indexes can
        // shift. For example, if row 0 of 3 has no story and row 2 is tapped, that story sits at
        // index 1.
        List<StoryBean> list = new ArrayList<>();
        for (LatestPlayItem row : getData()) {
            StoryBean s = storyOf(row);
            if (s != null) {
                list.add(s);
            }
        }
        // Clears any album context left by earlier playback, because this list doesn't come from
        // one album.
        PlayingControlHelper.setAblumBean(null);
        // indexOf relies on StoryBean equality. Math.max turns a not-found -1 into 0, so playback
        // then starts at the first story.
        PlayingControlHelper.setPlayingList(list, Math.max(0, list.indexOf(story)));
        PlayingControlHelper.setTitle("最近播放");
        PlayingControlHelper.play(mContext);
        StoryPlayerActivity.show(mContext);
    }
}
