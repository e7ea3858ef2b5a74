/*
 * Lists the stories of a user-built album: tapping a row plays the album's stories starting at
 * that row, and each row's download icon starts a download. The constructor wires item clicks,
 * records the album on BabyStoryListActivity, and registers one download listener with the shared
 * download manager that refreshes this adapter.
 */
package com.ks.kaishustory.adapter;

import android.view.View;

import cn.finalteam.filedownloaderfinal.AliyunDownListener;
import cn.finalteam.filedownloaderfinal.AliyunKsDownManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.pages.myablum.BabyStoryListActivity;

/**
 * 自建专辑的故事列表：点一行从这个故事开始播放，行尾下载
 */
public class AblumnDetailListFromMyAblumListAdapter extends BaseQuickAdapter<StoryBean, BaseViewHolder> {

    private final AblumBean ablum;
    private final AliyunDownListener fileDownloadListener;

    /**
     * Plays the whole current list from the tapped position, titled by the album name, or empty
     * when there is no album.
     */
    public final com.chad.library.adapter.base.listener.OnItemClickListener innerItemListner = new com.chad.library.adapter.base.listener.OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            StoryRowHelper.playStories(view.getContext(), null, getData(), position, ablum != null ? ablum.getAblumname() : "");
        }
    };

    public AblumnDetailListFromMyAblumListAdapter(AblumBean ablum) {
        super(R.layout.item_browse_story, null);
        StoryRowHelper.itemClicks(this, innerItemListner);
        this.ablum = ablum;
        // A static setter, so each newly built adapter replaces the album recorded by the one
        // before.
        BabyStoryListActivity.setTargetAblum(ablum);
        this.fileDownloadListener = StoryRowHelper.refreshListener(this);
        // The listener stays registered with the singleton manager; getFileDownloadListener lets
        // the owning page reach it.
        AliyunKsDownManager.getInstance().addFileDownloadListener(fileDownloadListener);
    }

    @Override
    protected void convert(BaseViewHolder helper, final StoryBean item) {
        StoryRowHelper.bindStory(helper, item);
        StoryRowHelper.clickable(helper.getView(R.id.iv_download), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoryRowHelper.download(v.getContext(), null, item, fileDownloadListener);
                // Redraws every row at once so the tapped story's download state shows.
                notifyDataSetChanged();
            }
        });
    }

    public AliyunDownListener getFileDownloadListener() {
        return fileDownloadListener;
    }
}
