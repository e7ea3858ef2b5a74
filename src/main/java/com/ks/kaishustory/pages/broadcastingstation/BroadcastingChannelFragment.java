/*
 * Base fragment for one radio-station channel; subclasses give the channel key and title and may
 * restyle the header. Creating the view builds the list, wires the play-all button and requests
 * the channel. When the data arrives, it fills the header and the list and may start playback.
 * Automatic playback runs at most once per fragment: either when the station is in auto-play mode
 * and this channel is visible, or when the channel was opened directly and not by time. Playback
 * callbacks from the host redraw all rows.
 */
package com.ks.kaishustory.pages.broadcastingstation;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.LastestStroryAdapter;
import com.ks.kaishustory.adapter.StoryRowHelper;
import com.ks.kaishustory.bean.BroadcastingChannelBean;
import com.ks.kaishustory.bean.HomeNavItem;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.request.AbstractRequestCallback;
import com.ks.kaishustory.request.HttpRequestHelper;

import java.util.List;

/**
 * 电台的一个栏目：动图头、全部播放和故事列表；从外部直接进入本栏目或按时段进入时自动播放
 */
public abstract class BroadcastingChannelFragment extends Fragment {

    protected LastestStroryAdapter adapter;
    private View rootBg;
    private SimpleDraweeView gifView;
    protected BroadcastingChannelBean channel;
    /**
     * Set once the automatic start has run, so neither a later load nor becoming visible again
     * starts playback a second time.
     */
    private boolean autoPlayDone;

    /**
     * 栏目标识，请求时用
     */
    protected abstract String getChannel();

    protected abstract String getChannelTitle();

    /**
     * 是否是从外部直接跳到本栏目
     */
    protected boolean isOpenedDirectly() {
        return false;
    }

    /**
     * 数据到了：选动图和底色（子类可改，如叫早按时段选）
     */
    protected void onChannel(BroadcastingChannelBean data) {
        // By default the header uses the data's gif and background color; subclasses that override
        // this choose their own.
        showHeader(data.gifurl, data.bgcolor);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_broadcasting_channel, container, false);
        rootBg = view.findViewById(R.id.root_bg);
        gifView = (SimpleDraweeView) view.findViewById(R.id.gif_image);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        HomeNavItem nav = new HomeNavItem();
        nav.name = getChannelTitle();
        // The nav item only carries the channel title into the adapter.
        adapter = new LastestStroryAdapter(null, nav);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(adapter.innerItemListner);
        view.findViewById(R.id.play_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playFirst();
            }
        });
        // The request is sent here, so it runs again each time the view is recreated.
        requestChannel();
        return view;
    }

    protected void requestChannel() {
        HttpRequestHelper.getBroadcastingChannel(getChannel(), new AbstractRequestCallback<BroadcastingChannelBean>() {
            @Override
            public void onSuccess(BroadcastingChannelBean entity) {
                onChannelLoaded(entity);
            }
        });
    }

    private void onChannelLoaded(BroadcastingChannelBean data) {
        // A reply that arrives after the view is gone is dropped, so a torn-down view is not
        // filled.
        if (data == null || getView() == null) {
            return;
        }
        channel = data;
        // Header first, then the list, then the auto-play check, which needs channel set and the
        // list filled because playFirst reads the adapter's data.
        onChannel(data);
        adapter.setNewData(data.list);
        maybeAutoPlay();
    }

    protected void showHeader(String gifUrl, String bgColor) {
        if (!TextUtils.isEmpty(gifUrl) && gifView != null) {
            gifView.setController(Fresco.newDraweeControllerBuilder().setUri(gifUrl).setAutoPlayAnimations(true).build());
        }
        if (!TextUtils.isEmpty(bgColor) && rootBg != null) {
            // Color.parseColor throws IllegalArgumentException for text it cannot read; the
            // background then stays as it was.
            try {
                rootBg.setBackgroundColor(Color.parseColor(bgColor));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    protected BroadcastingStationActivity station() {
        // Null when the fragment is hosted by another activity, which turns auto-play off.
        return getActivity() instanceof BroadcastingStationActivity ? (BroadcastingStationActivity) getActivity() : null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Becoming visible retries auto-play, for the case where the data arrived while the
            // page was hidden.
            maybeAutoPlay();
        }
    }

    /**
     * 有数据时自动从第一个开始播一次：按时段进入时由正显示的栏目播；从外部直接跳到本栏目时由本栏目播
     */
    private void maybeAutoPlay() {
        BroadcastingStationActivity station = station();
        if (autoPlayDone || channel == null || station == null) {
            return;
        }
        // skip_from_time defaults to false, so a missing extra counts as not entered by time.
        boolean fromTime = station.getIntent().getBooleanExtra("skip_from_time", false);
        // Two cases start playback: the station is in auto-play mode and this page is visible, or
        // the page was not entered by time and its isOpenedDirectly returns true, even if the page
        // is not visible yet.
        if ((station.isAutoPlay() && getUserVisibleHint()) || (!fromTime && isOpenedDirectly())) {
            autoPlayDone = true;
            // The station's flag is cleared, so no other channel auto-plays as well.
            station.setAutoPlay(false);
            playFirst();
        }
    }

    private void playFirst() {
        List<StoryBean> list = adapter.getData();
        // An empty list, or a fragment without a context, plays nothing; otherwise playback starts
        // at index 0 under the channel title.
        if (!list.isEmpty() && getContext() != null) {
            StoryRowHelper.playStories(getContext(), null, list, 0, getChannelTitle());
        }
    }

    /**
     * The three playback callbacks ignore their ids and statuses and redraw every row.
     */
    public void onPlayBegin(String playId, int playStatus) {
        refreshRows();
    }

    public void onPlaybackStatusChanged(String playId, int playStatus, int errorCode) {
        refreshRows();
    }

    public void onCompletion(String playId, int playStatus, String lastId) {
        refreshRows();
    }

    private void refreshRows() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
