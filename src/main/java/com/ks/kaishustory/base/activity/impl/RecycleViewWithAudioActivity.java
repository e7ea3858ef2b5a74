/*
 * Base activity for list pages whose rows carry a voice clip, shown above the bottom play bar.
 * initView finds the list and the optional pull-down layout, wires the pull to the abstract
 * onRefresh, attaches getLayoutManager and getAdapter, registers with the event bus and only then
 * calls the initContentView hook. Play-state events redraw the playing icon, and startPlaySelVoice
 * stops any clip before starting another and redraws its row. mStartingFreshing lets
 * showFreshingView open the header without starting a load.
 */
package com.ks.kaishustory.base.activity.impl;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.ks.kaishustory.R;
import com.ks.kaishustory.base.activity.KSAbstractActivityBottomBar;
import com.ks.kaishustory.event.EXOPlayStateEvent;
import com.ks.kaishustory.shortvoice.ShortVoicePlayManager;
import com.ks.kaishustory.utils.BusProvider;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.greenrobot.eventbus.Subscribe;

/**
 * 条目里有语音(留言)的列表页, 带底部播放条。适配器是 RecyclerArrayAdapter,
 * 子类 setMore(..., this) 后滑到底调 onLoadMore。
 * 布局里要有 R.id.recyclerView, 可有 R.id.refresh_layout(下拉调 onRefresh)。
 * 列表建好后注册 EventBus 再调 initContentView, onDestroy 时注销。
 */
public abstract class RecycleViewWithAudioActivity extends KSAbstractActivityBottomBar
        implements RecyclerArrayAdapter.OnLoadMoreListener {

    protected int page = 0;
    protected boolean bCanloadMore = true;
    protected TwinklingRefreshLayout refreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * True only during the startRefresh call in showFreshingView, so the listener below can tell a
     * header opened by code from a user's pull.
     */
    private boolean mStartingFreshing;

    /** 列表的适配器, 子类应只建一次 */
    protected abstract RecyclerArrayAdapter getAdapter();

    /** 下拉刷新: 从第一页重新请求 */
    public abstract void onRefresh();

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Subclasses read their extras before calling this, so the title is known now.
        setTitle(getTitleName());
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refresh_layout);
        if (refreshLayout != null) {
            // The layout's own pull-up is off; the next page comes through the adapter's
            // OnLoadMoreListener instead.
            refreshLayout.setEnableLoadmore(false);
            refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
                @Override
                public void onRefresh(TwinklingRefreshLayout layout) {
                    if (!mStartingFreshing) {
                        RecycleViewWithAudioActivity.this.onRefresh();
                    }
                }
            });
        }
        if (mRecyclerView != null) {
            mRecyclerView.setLayoutManager(getLayoutManager());
            // startPlaySelVoice calls getAdapter again, so it must return this same instance, or
            // the row redraw goes to an adapter the list does not show.
            mRecyclerView.setAdapter(getAdapter());
        }
        // Registering before initContentView lets play-state events posted during the subclass
        // setup reach onEventPlayState.
        BusProvider.getInstance().register(this);
        initContentView(savedInstanceState);
    }

    /** 列表建好之后, 子类建自己的内容 */
    protected void initContentView(Bundle savedInstanceState) {
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /** 显示下拉刷新的头(不触发 onRefresh) */
    protected void showFreshingView() {
        if (refreshLayout != null) {
            mStartingFreshing = true;
            refreshLayout.startRefresh();
            mStartingFreshing = false;
        }
    }

    protected void endFreshingView() {
        if (refreshLayout != null) {
            refreshLayout.finishRefreshing();
        }
    }

    /** 播放列表第 position 条的语音, 先停掉正在放的 */
    protected void startPlaySelVoice(int position, String voice) {
        // Stopping first keeps a single clip playing at a time.
        if (ShortVoicePlayManager.isPlaying) {
            ShortVoicePlayManager.stopPlayVoice();
        }
        ShortVoicePlayManager.playVoice(voice, null);
        // Out-of-range positions skip the redraw: with 5 rows, position 5 or -1 only plays the
        // clip.
        if (getAdapter() != null && position >= 0 && position < getAdapter().getItemCount()) {
            getAdapter().notifyItemChanged(position);
        }
    }

    @Subscribe
    public void onEventPlayState(EXOPlayStateEvent event) {
        freshPlayingIcon();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the base teardown, pairing the register in initView.
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }
}
