/*
 * Reuses the liked-story rows for liked lessons and changes only what a tap plays. play keeps the
 * items CommonUtils.getCanPlayData returns, and shows a buy toast if the tapped one is not among
 * them. Otherwise it starts the player on that list with no album, for example [A, B, C] filtered
 * to [B, C] with C tapped plays from index 1.
 */
package com.ks.kaishustory.adapter.collection;

import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.pages.storyplayer.StoryPlayerActivity;
import com.ks.kaishustory.storyaudioservice.PlayingControlHelper;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 喜欢的微课: the story rows, played as a plain list of the playable lessons from the tapped one.
 */
public class CollectionWeikeRecyclerAdapter extends CollectionStoryRecyclerAdapter {

    @Override
    protected void play(StoryBean item) {
        ArrayList<StoryBean> list = CommonUtils.getCanPlayData(getData());
        int index = list == null ? -1 : list.indexOf(item);
        if (index < 0) {
            ToastUtil.showMessage("购买后才能收听哦~");
            return;
        }
        PlayingControlHelper.setAblumBean(null);
        PlayingControlHelper.setPlayingList(list, index);
        PlayingControlHelper.setTitle("我喜欢的");
        PlayingControlHelper.play(mContext);
        StoryPlayerActivity.show(mContext);
    }
}
