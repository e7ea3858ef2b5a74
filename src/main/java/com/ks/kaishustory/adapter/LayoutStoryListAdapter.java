/*
 * Binds a mixed list of stories and albums from one home layout block, choosing the story or album
 * row layout per item. A story tap builds a play queue from only the stories in the list and
 * starts it at the tapped one. An album tap opens that album. Like the latest-stories list, it
 * registers a refresh listener with the shared download manager and marks bought items after a
 * purchase.
 */
package com.ks.kaishustory.adapter;

import android.view.View;
import android.view.ViewGroup;

import cn.finalteam.filedownloaderfinal.AliyunDownListener;
import cn.finalteam.filedownloaderfinal.AliyunKsDownManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.StoryAlbumModel;
import com.ks.kaishustory.bean.StoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页某个布局块的“更多”：故事和专辑混排，故事点了播放，专辑点了进专辑详情
 */
public class LayoutStoryListAdapter extends BaseQuickAdapter<StoryAlbumModel, BaseViewHolder> {

    private static final int TYPE_STORY = 1;
    private static final int TYPE_ABLUM = 2;

    private final String layoutString;
    private final AliyunDownListener fileDownloadListener;

    public final com.chad.library.adapter.base.listener.OnItemClickListener innerItemListner = new com.chad.library.adapter.base.listener.OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            StoryAlbumModel model = getItem(position);
            if (model == null) {
                return;
            }
            if (model.storyBean != null) {
                List<StoryBean> stories = stories();
                // For data [story A, album X, story B], tapping position 2 builds the queue [A, B]
                // and starts at index 1.
                StoryRowHelper.playStories(view.getContext(), null, stories, stories.indexOf(model.storyBean), layoutString);
            } else {
                StoryRowHelper.openAblum(view.getContext(), model.ablumBean);
            }
        }
    };

    public LayoutStoryListAdapter(int layoutid, String layoutString) {
        // No fixed layout is given because onCreateDefViewHolder picks the layout per view type.
        super(0, null);
        StoryRowHelper.itemClicks(this, innerItemListner);
        this.layoutString = layoutString;
        this.fileDownloadListener = StoryRowHelper.refreshListener(this);
        AliyunKsDownManager.getInstance().addFileDownloadListener(fileDownloadListener);
    }

    /**
     * 列表里的故事，按顺序，播放时作为播放列表
     */
    private List<StoryBean> stories() {
        List<StoryBean> list = new ArrayList<>();
        for (StoryAlbumModel m : getData()) {
            if (m.storyBean != null) {
                list.add(m.storyBean);
            }
        }
        return list;
    }

    @Override
    protected int getDefItemViewType(int position) {
        StoryAlbumModel model = getItem(position);
        // A null model counts as a story. Any model without a story, even one without an album,
        // gets the album layout.
        return model != null && model.storyBean == null ? TYPE_ABLUM : TYPE_STORY;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, viewType == TYPE_ABLUM ? R.layout.item_browse_album : R.layout.item_browse_story);
    }

    @Override
    protected void convert(BaseViewHolder helper, StoryAlbumModel item) {
        if (item.storyBean != null) {
            final StoryBean story = item.storyBean;
            StoryRowHelper.bindStory(helper, story);
            StoryRowHelper.clickable(helper.getView(R.id.iv_download), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StoryRowHelper.download(v.getContext(), null, story, fileDownloadListener);
                    notifyDataSetChanged();
                }
            });
        } else if (item.ablumBean != null) {
            StoryRowHelper.bindAblum(helper, item.ablumBean);
        } else {
            // Items with neither a story nor an album show only their entity name in the album
            // layout.
            helper.setText(R.id.tv_name, item.getEntityName());
        }
    }

    public AliyunDownListener getFileDownloadListener() {
        return fileDownloadListener;
    }

    public void notifyItemChangeBuyed(List<Integer> productids) {
        for (StoryAlbumModel m : getData()) {
            if (m.storyBean != null && StoryRowHelper.containsProduct(productids, m.storyBean.getProduct())) {
                m.storyBean.setAlreadybuy(1);
            } else if (m.ablumBean != null && StoryRowHelper.containsProduct(productids, m.ablumBean.getProduct())) {
                m.ablumBean.setAlreadybuy(1);
            }
        }
        notifyDataSetChanged();
    }
}
