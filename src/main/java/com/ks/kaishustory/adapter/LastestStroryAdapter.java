/*
 * Binds the latest-stories list, where tapping a row plays the whole list starting at that story
 * and the row's download icon starts a download. The adapter registers one listener with the
 * shared download manager at construction, and that listener refreshes these rows as downloads
 * change. The same listener is exposed through getFileDownloadListener and also passed to each
 * download request.
 */
package com.ks.kaishustory.adapter;

import android.view.View;

import cn.finalteam.filedownloaderfinal.AliyunDownListener;
import cn.finalteam.filedownloaderfinal.AliyunKsDownManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.HomeNavItem;
import com.ks.kaishustory.bean.StoryBean;

import java.util.List;

/**
 * 最新故事列表：点一行从这个故事开始播放列表，行尾下载
 */
public class LastestStroryAdapter extends BaseQuickAdapter<StoryBean, BaseViewHolder> {

    private final HomeNavItem nav;
    private final AliyunDownListener fileDownloadListener;

    public final com.chad.library.adapter.base.listener.OnItemClickListener innerItemListner = new com.chad.library.adapter.base.listener.OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            // The full data list becomes the play queue, labelled with the navigation entry's
            // name, or "最新故事" when no entry was given.
            StoryRowHelper.playStories(view.getContext(), null, getData(), position, nav != null ? nav.name : "最新故事");
        }
    };

    public LastestStroryAdapter(List<StoryBean> data, HomeNavItem nav) {
        super(R.layout.item_browse_story, data);
        StoryRowHelper.itemClicks(this, innerItemListner);
        this.nav = nav;
        this.fileDownloadListener = StoryRowHelper.refreshListener(this);
        // The listener is added to the process-wide manager here; nothing in this class removes
        // it.
        AliyunKsDownManager.getInstance().addFileDownloadListener(fileDownloadListener);
    }

    @Override
    protected void convert(BaseViewHolder helper, final StoryBean item) {
        StoryRowHelper.bindStory(helper, item);
        StoryRowHelper.clickable(helper.getView(R.id.iv_download), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoryRowHelper.download(v.getContext(), null, item, fileDownloadListener);
                // Redraws the list at once so the row can reflect the download it just started.
                notifyDataSetChanged();
            }
        });
    }

    public AliyunDownListener getFileDownloadListener() {
        return fileDownloadListener;
    }

    /**
     * 购买成功后，属于这些商品的故事显示为已购
     */
    public void notifyItemChangeBuyed(List<String> productids) {
        for (StoryBean story : getData()) {
            if (StoryRowHelper.containsProduct(productids, story.getProduct())) {
                // Only the flag is set; the matching is done by StoryRowHelper.containsProduct
                // against each story's product.
                story.setAlreadybuy(1);
            }
        }
        notifyDataSetChanged();
    }
}
