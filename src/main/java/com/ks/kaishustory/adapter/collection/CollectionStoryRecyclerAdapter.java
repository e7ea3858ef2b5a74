/*
 * Lists liked stories on top of StoryDownRowAdapter. That base class supplies the download state
 * text and its click through bindDown, and redraws rows as downloads progress. A tap on a row
 * calls play, which subclasses may override; here it starts a new play list of all shown stories
 * from the tapped one. The remove text runs unlike, which cancels the like on the server. On
 * success it updates the local liked-story cache, removes the row and posts a NotifyChangeEvent.
 */
package com.ks.kaishustory.adapter.collection;

import android.app.Activity;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.download.StoryDownRowAdapter;
import com.ks.kaishustory.bean.PublicUseBean;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.event.NotifyChangeEvent;
import com.ks.kaishustory.manager.PlayListManager;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.FavorStoryCacheUtil;
import com.ks.kaishustory.utils.ToastUtil;

/**
 * 喜欢的故事: a tap plays the list from the row, the state text downloads it, "取消喜欢" removes it.
 */
public class CollectionStoryRecyclerAdapter extends StoryDownRowAdapter<StoryBean> {

    public CollectionStoryRecyclerAdapter() {
        super(R.layout.item_collect_story);
    }

    @Override
    protected StoryBean storyOf(StoryBean item) {
        // Each row item is itself the story, so download-state lookups and redraw matching use it
        // directly.
        return item;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final StoryBean item) {
        ((SimpleDraweeView) helper.getView(R.id.iv_item_cover)).setImageURI(item.getIconurl());
        helper.setText(R.id.tv_item_name, item.getStoryname());
        helper.setText(R.id.tv_item_sub, item.getAblumname());
        // Sets the state text from the downloader and makes a tap on it start the download.
        bindDown(helper, item);
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(item);
            }
        });
        helper.setOnClickListener(R.id.tv_item_remove, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unlike(item);
            }
        });
    }

    protected void play(StoryBean item) {
        // The context is cast to Activity, so this adapter must be created with an activity
        // context or the cast throws. The whole shown list is passed so playback can move on past
        // the tapped story.
        PlayListManager.getInstance().newPlayList((Activity) mContext, item, getData(), HttpRequestHelper.MODEL_FAVORESTORY);
    }

    /**
     * Unlikes the story on the server; on success the row goes and the counts are refreshed.
     */
    private void unlike(final StoryBean item) {
        HttpRequestHelper.favoriteStoryCancel(item.getStoryid(), new HttpRequestHelper.RequestCallBack() {
            @Override
            public void onSuccess(String response, boolean isNew) {
                PublicUseBean bean = PublicUseBean.parse(response);
                if (bean == null || bean.errcode != 0) {
                    ToastUtil.showMessage("取消喜欢失败");
                    return;
                }
                // Only a confirmed cancel touches the local liked cache. On a failure, both the
                // cache and the row stay as they were.
                FavorStoryCacheUtil.removeFavorStoryList(item.getStoryid());
                // The item is looked up again at reply time; if it is no longer in the list, the
                // index is -1 and nothing is removed.
                int index = getData().indexOf(item);
                if (index >= 0) {
                    remove(index);
                }
                BusProvider.getInstance().post(new NotifyChangeEvent());
            }

            @Override
            public void onError(CallException e) {
                ToastUtil.showMessage("取消喜欢失败");
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
