/*
 * Lists the stories of one album and hands taps on them to StoryRowHelper. Tapping a row opens the
 * album's product page when bNeedBuy is set and the album has a product. Otherwise it passes the
 * whole list and the tapped index to playStories. Each row is bound by bindStory; convert then may
 * replace the subtitle with a last-listened mark and hides the download button on downloaded
 * lists. One refresh listener is built and registered with AliyunKsDownManager in the constructor.
 * It redraws the list on download events and is also passed to each single download.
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
import com.ks.kaishustory.pages.vipproduct.VipProductDetailActivity;

import java.util.List;

/**
 * 专辑详情（及已下载专辑）的故事列表：点一行从这一个开始播放整张专辑，行尾下载
 */
public class StoryClassAdapter extends BaseQuickAdapter<StoryBean, BaseViewHolder> {

    private final AblumBean ablum;
    //已下载专辑的列表，不再显示下载按钮
    private final boolean isDownloadList;
    //专辑收费且未购买时，点故事去购买
    private boolean bNeedBuy;
    /**
     * Zero or a negative id means no mark; convert only marks a row when this is positive and
     * equals the row's story id.
     */
    private int lastStoryId;
    private final AliyunDownListener fileDownloadListener;

    public final com.chad.library.adapter.base.listener.OnItemClickListener innerItemListener = new com.chad.library.adapter.base.listener.OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            // The buy route needs the flag, the album and its product all present; otherwise
            // playStories still checks the tapped story on its own through needBuy.
            if (bNeedBuy && ablum != null && ablum.getProduct() != null) {
                VipProductDetailActivity.startActivity(view.getContext(), ablum.getProduct(), getItem(position), "album");
                return;
            }
            StoryRowHelper.playStories(view.getContext(), ablum, getData(), position, ablum != null ? ablum.getAblumname() : "");
        }
    };

    public StoryClassAdapter(AblumBean ablum, List<StoryBean> data, boolean isDownloadList) {
        super(R.layout.item_browse_story, data);
        // Routes the library's whole-row click to innerItemListener, so every row tap runs the
        // same handler.
        StoryRowHelper.itemClicks(this, innerItemListener);
        this.ablum = ablum;
        this.isDownloadList = isDownloadList;
        this.fileDownloadListener = StoryRowHelper.refreshListener(this);
        AliyunKsDownManager.getInstance().addFileDownloadListener(fileDownloadListener);
    }

    @Override
    protected void convert(BaseViewHolder helper, final StoryBean item) {
        StoryRowHelper.bindStory(helper, item);
        // This runs after bindStory, so it overwrites the subtitle bindStory just set. For
        // example, lastStoryId 12 marks only the row whose story id is 12.
        if (item.getStoryid() == lastStoryId && lastStoryId > 0) {
            helper.setText(R.id.tv_content_subtitle, "上次听到这里");
        }
        View down = helper.getView(R.id.iv_download);
        // The button is still bound below even when hidden, so the same row layout serves both
        // list kinds.
        down.setVisibility(isDownloadList ? View.GONE : View.VISIBLE);
        StoryRowHelper.clickable(down, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoryRowHelper.download(v.getContext(), ablum, item, fileDownloadListener);
                // A full redraw right away lets bindStory show the new downloading state: the
                // button is disabled and dimmed to half alpha.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * 专辑的故事列表也记在专辑上，批量下载从专辑取
     */
    @Override
    public void setNewData(List<StoryBean> data) {
        super.setNewData(data);
        if (ablum != null) {
            // Stores the adapter's own list after super has replaced it, so the album and the
            // adapter refer to the same data.
            ablum.setList(getData());
        }
    }

    public void setbNeedBuy(boolean bNeedBuy) {
        this.bNeedBuy = bNeedBuy;
    }

    /**
     * 专辑里上次播放到的故事
     */
    public void setLastStoryId(int lastStoryId) {
        this.lastStoryId = lastStoryId;
        notifyDataSetChanged();
    }

    public AliyunDownListener getFileDownloadListener() {
        return fileDownloadListener;
    }
}
