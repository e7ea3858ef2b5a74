package com.ks.kaishustory.adapter.robot;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.StoryRowHelper;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.bean.robot.DibblingEventData;
import com.ks.kaishustory.event.robot.DibblingEvent;
import com.ks.kaishustory.pages.robot.RobotMoreStoryAblumListActivity;
import com.ks.kaishustory.utils.BusProvider;

import java.util.List;

/**
 * 机器人点播的故事搜索结果: 点一行让机器人播这个故事 (从它的专辑里), 列表头去看相关专辑
 */
public class RobotStoryListAdapter extends BaseQuickAdapter<StoryBean, BaseViewHolder> {

    private boolean isSearch;
    private String keyword;

    public final com.chad.library.adapter.base.listener.OnItemClickListener innerItemListener = new com.chad.library.adapter.base.listener.OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            DibblingEventData data = new DibblingEventData();
            // A story click is sent as an album request carrying both the story id and its album
            // id, the same event shape the album list uses plus storyid.
            data.isAlbum = true;
            data.storyid = getItem(position).getStoryid();
            data.albumid = getItem(position).getAblumId();
            data.isNeedToPlayer = true;
            BusProvider.getInstance().post(new DibblingEvent(data));
        }
    };

    public RobotStoryListAdapter() {
        // Null data starts the adapter with an empty list.
        super(R.layout.item_browse_story, null);
        StoryRowHelper.itemClicks(this, innerItemListener);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Being attached again, for example to another RecyclerView, would otherwise stack a
        // second header. The check keeps exactly one.
        if (getHeaderLayoutCount() == 0) {
            View header = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.item_browse_more_header, recyclerView, false);
            header.findViewById(R.id.browse_more_ablum).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isSearch and keyword are read at click time, so a later setSearchType
                    // applies without rebuilding the header. Outside search mode the keyword
                    // passed on is null.
                    RobotMoreStoryAblumListActivity.startActivity(v.getContext(), isSearch ? keyword : null);
                }
            });
            addHeaderView(header);
        }
    }

    public void setSearchType(boolean isSearch, String keyword) {
        this.isSearch = isSearch;
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, StoryBean item) {
        StoryRowHelper.bindStory(helper, item);
    }

    /**
     * 购买成功后，这些商品的故事显示为已购
     */
    public void notifyItemChangeBuyed(List productids) {
        // Matching beans are marked bought in place and never reset. One full refresh follows,
        // because several rows may change at once.
        for (StoryBean story : getData()) {
            if (StoryRowHelper.containsProduct(productids, story.getProduct())) {
                story.setAlreadybuy(1);
            }
        }
        notifyDataSetChanged();
    }
}
