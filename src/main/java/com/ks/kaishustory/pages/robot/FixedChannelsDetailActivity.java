/*
 * Shows one channel's stories by id, with the channel name as the title, and posts a play event
 * when a story is tapped. The id arrives as an intent extra through start and is read in
 * setContentViewBefore. initContentView then sends two independent requests: one sets the title,
 * and the other fills the list from the first channel entry. Their order of arrival does not
 * matter, since each updates a different part of the screen.
 */
package com.ks.kaishustory.pages.robot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.BaseResponse;
import com.ks.kaishustory.bean.ChannelListBean;
import com.ks.kaishustory.bean.HomePageItemDto;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.bean.robot.DibblingEventData;
import com.ks.kaishustory.event.robot.DibblingEvent;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.KsResponseCallback;
import com.ks.kaishustory.request.RequestExtSubscriber;
import com.ks.kaishustory.utils.BusProvider;

import java.util.List;

/**
 * 固定频道 (如"我喜欢的"): 频道名和它的故事, 点一个故事让机器人从这里播这个频道
 */
public class FixedChannelsDetailActivity extends BaseRobotCommonAudioActivity {

    public static final String KEY_CHANNEL_ID = "key_channel_id";

    protected int mChannelId;
    private BaseQuickAdapter<StoryBean, BaseViewHolder> mAdapter;

    /**
     * An id below 1 opens nothing.
     */
    public static void startActivity(Context context, int channelId) {
        start(context, FixedChannelsDetailActivity.class, channelId);
    }

    /**
     * Package-level, so other screens in this package can be launched with the same id check and
     * extra key.
     */
    static void start(Context context, Class<?> screen, int channelId) {
        if (channelId < 1) {
            return;
        }
        Intent intent = new Intent(context, screen);
        intent.putExtra(KEY_CHANNEL_ID, channelId);
        context.startActivity(intent);
    }

    @Override
    protected void setContentViewBefore() {
        // Read before calling the base class, so the id is set by the time the content view is
        // built; a missing extra reads as 0.
        mChannelId = getIntent().getIntExtra(KEY_CHANNEL_ID, 0);
        super.setContentViewBefore();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_robot_list;
    }

    @Override
    protected void initContentView(Bundle data) {
        RecyclerView list = (RecyclerView) findViewById(R.id.robot_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Each row is the platform's one-line list item showing the story name.
        mAdapter = new BaseQuickAdapter<StoryBean, BaseViewHolder>(android.R.layout.simple_list_item_1) {
            @Override
            protected void convert(BaseViewHolder helper, StoryBean item) {
                helper.setText(android.R.id.text1, item.getStoryname());
            }
        };
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                DibblingEventData dibbling = new DibblingEventData();
                // The event names this channel and the tapped position as the story to start from.
                // The list has no header, so the position equals the story index.
                dibbling.id = mChannelId;
                dibbling.index = position;
                dibbling.tabIndex = "";
                dibbling.isNeedToPlayer = true;
                BusProvider.getInstance().post(new DibblingEvent(dibbling));
            }
        });
        list.setAdapter(mAdapter);

        HttpRequestHelper.getSingleChannelDetailData(mChannelId, new RequestExtSubscriber<HomePageItemDto>() {
            @Override
            public void onRequestDataBack(BaseResponse<HomePageItemDto> response) {
                if (response.data != null) {
                    // No title is set when the response has no data, leaving the empty mid title.
                    setTitle(response.data.name);
                }
            }
        });
        // Asks for page 1 of this channel's list. Only the first entry's stories are shown, and a
        // null or empty result leaves the list as it was.
        HttpRequestHelper.getSleepyChannelListData(1, mChannelId, "", "", new KsResponseCallback<List<ChannelListBean>>() {
            @Override
            public void onSuccess(List<ChannelListBean> result) {
                if (result != null && !result.isEmpty() && result.get(0).getStoryList() != null) {
                    mAdapter.setNewData(result.get(0).getStoryList());
                }
            }
        });
    }

    @Override
    protected String getMidTitleName() {
        // Empty here; the visible title comes from the detail request.
        return "";
    }

    @Override
    protected String getUmPageRealName() {
        return "机器人频道";
    }

    @Override
    protected boolean isFragmentPage() {
        return false;
    }
}
