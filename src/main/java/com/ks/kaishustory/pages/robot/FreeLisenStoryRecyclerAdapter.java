/*
 * Shows stories as rows drawn by StoryRowHelper. A tap on a row posts a DibblingEvent on the
 * shared bus that asks to play that story within its album and to open the player. The constructor
 * hands innerItemListner to StoryRowHelper. Java runs field initializers before the constructor
 * body, so the listener already exists at that point.
 */
package com.ks.kaishustory.pages.robot;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.StoryRowHelper;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.bean.robot.DibblingEventData;
import com.ks.kaishustory.event.robot.DibblingEvent;
import com.ks.kaishustory.utils.BusProvider;

/**
 * 电台眼下的故事 (第一个是当前的): 点一个让机器人播这个故事
 */
public class FreeLisenStoryRecyclerAdapter extends BaseQuickAdapter<StoryBean, BaseViewHolder> {

    public final com.chad.library.adapter.base.listener.OnItemClickListener innerItemListner = new com.chad.library.adapter.base.listener.OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            DibblingEventData dibbling = new DibblingEventData();
            dibbling.isAlbum = true;
            // Both ids come from the tapped row, and isAlbum marks the request as album playback.
            dibbling.storyid = getItem(position).getStoryid();
            dibbling.albumid = getItem(position).getAblumId();
            dibbling.isNeedToPlayer = true;
            BusProvider.getInstance().post(new DibblingEvent(dibbling));
        }
    };

    public FreeLisenStoryRecyclerAdapter() {
        super(R.layout.item_browse_story, null);
        StoryRowHelper.itemClicks(this, innerItemListner);
    }

    @Override
    protected void convert(BaseViewHolder helper, StoryBean item) {
        StoryRowHelper.bindStory(helper, item);
    }
}
