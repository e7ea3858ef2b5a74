/*
 * Shows the stories of one sleep channel under a status line. The channel id comes from the
 * fragment arguments under SleepyChannelsDetailActivity.KEY_CHANNEL_ID. Tapping a story posts a
 * DibblingEvent carrying the channel id, the row position and the tab, asking to play from there
 * and open the player. The cancel button posts RobotSleepyCancelEvent. Stories load in initView
 * and again on each onRefresh call, and the status arrives through updateSleepyControl. A subclass
 * changes only getTab, which is sent with the list request and the play event.
 */
package com.ks.kaishustory.pages.robot;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ks.kaishustory.R;
import com.ks.kaishustory.base.fragment.AbstractFatherFragment;
import com.ks.kaishustory.bean.ChannelListBean;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.bean.robot.DibblingEventData;
import com.ks.kaishustory.bean.robot.SleepyControlDto;
import com.ks.kaishustory.event.robot.DibblingEvent;
import com.ks.kaishustory.event.robot.RobotSleepyCancelEvent;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.KsResponseCallback;
import com.ks.kaishustory.utils.BusProvider;

import java.util.List;

/**
 * 哄睡频道的精选故事: 点一个让机器人从这里播哄睡频道; 上面是哄睡状态, 哄睡中可以取消
 */
public class SleepyChoiceFragment extends AbstractFatherFragment {

    /**
     * Set in initView and read by the row click listener and by onRefresh.
     */
    private int mChannelId;
    private TextView mStatusTv;
    private View mCancelBtn;
    private BaseQuickAdapter<StoryBean, BaseViewHolder> mAdapter;

    /** 故事列表的 tab: 空是精选 */
    protected String getTab() {
        return "";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_robot_sleepy;
    }

    @Override
    protected void initView(View view) {
        // The arguments must be present. A missing key gives Bundle's default of 0.
        mChannelId = getArguments().getInt(SleepyChannelsDetailActivity.KEY_CHANNEL_ID);
        mStatusTv = (TextView) view.findViewById(R.id.sleepy_status_tv);
        mCancelBtn = view.findViewById(R.id.sleepy_cancel_btn);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new RobotSleepyCancelEvent());
            }
        });
        RecyclerView list = (RecyclerView) view.findViewById(R.id.robot_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new BaseQuickAdapter<StoryBean, BaseViewHolder>(android.R.layout.simple_list_item_1) {
            @Override
            protected void convert(BaseViewHolder helper, StoryBean item) {
                helper.setText(android.R.id.text1, item.getStoryname());
            }
        };
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View v, int position) {
                DibblingEventData dibbling = new DibblingEventData();
                dibbling.id = mChannelId;
                // The index is the row's place in the list currently shown, so tapping the third
                // row sends 2.
                dibbling.index = position;
                dibbling.tabIndex = getTab();
                dibbling.isNeedToPlayer = true;
                BusProvider.getInstance().post(new DibblingEvent(dibbling));
            }
        });
        list.setAdapter(mAdapter);
        // The first load passes an empty change value. Only "1" is documented as asking for the
        // next batch.
        onRefresh("");
    }

    /**
     * @param change "1": 换下一批
     */
    public void onRefresh(String change) {
        HttpRequestHelper.getSleepyChannelListData(1, mChannelId, getTab(), change, new KsResponseCallback<List<ChannelListBean>>() {
            @Override
            public void onSuccess(List<ChannelListBean> result) {
                // The adapter check drops replies that arrive before initView. An empty or null
                // result keeps the rows already shown.
                if (mAdapter != null && result != null && !result.isEmpty()) {
                    // Only the stories of the first channel entry in the reply are used.
                    mAdapter.setNewData(result.get(0).getStoryList());
                }
            }
        });
    }

    public void updateSleepyControl(SleepyControlDto dto) {
        // Before initView has run the views are null, so an update that arrives then is dropped,
        // not kept for later.
        if (mStatusTv == null) {
            return;
        }
        // Only status 1 counts as sleeping: it shows the label followed by dto.storyName and shows
        // the cancel button. Any other status clears the text and hides the button.
        boolean sleeping = dto.status == 1;
        mStatusTv.setText(sleeping ? "哄睡中：" + dto.storyName : "");
        mCancelBtn.setVisibility(sleeping ? View.VISIBLE : View.GONE);
    }
}
