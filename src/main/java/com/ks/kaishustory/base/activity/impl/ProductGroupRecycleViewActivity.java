/*
 * List page with a play bar. initView finds the list and the optional pull-to-refresh layout,
 * gives the list the layout manager from getLayoutManager, then asks the subclass to build both
 * the flat and the grouped display. No adapter is set here, so the list stays empty until a
 * subclass attaches one. Pulling down calls the abstract onRefresh, and showFreshingView shows the
 * header through a flag that the pull listener checks.
 */
package com.ks.kaishustory.base.activity.impl;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.ks.kaishustory.R;
import com.ks.kaishustory.base.activity.KSAbstractActivityBottomBar;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

/**
 * 产品(专辑)详情列表页, 带底部播放条。列表有两种显示: 平铺(initNormalAdapter)和分组
 * (initGroupAdapter), 两种都先建好, 子类按返回的数据把其中一种放到列表上。
 * 布局里要有 R.id.recyclerView, 可有 R.id.refresh_layout(下拉调 onRefresh)。
 */
public abstract class ProductGroupRecycleViewActivity extends KSAbstractActivityBottomBar {

    protected boolean bCanloadMore = true;
    protected TwinklingRefreshLayout refreshLayout;
    private RecyclerView mRecyclerView;
    private boolean mStartingFreshing;

    /** 建平铺显示用的适配器 */
    protected abstract void initNormalAdapter();

    /** 建分组显示用的帮手 */
    protected abstract void initGroupAdapter();

    /** 下拉刷新: 重新请求 */
    public abstract void onRefresh();

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Subclasses read their extras before calling this, so the title is known now.
        setTitle(getTitleName());
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        if (mRecyclerView != null) {
            mRecyclerView.setLayoutManager(getLayoutManager());
        }
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refresh_layout);
        if (refreshLayout != null) {
            // Only pull-down is used here; pulling up to load more is turned off.
            refreshLayout.setEnableLoadmore(false);
            refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
                @Override
                public void onRefresh(TwinklingRefreshLayout layout) {
                    if (!mStartingFreshing) {
                        ProductGroupRecycleViewActivity.this.onRefresh();
                    }
                }
            });
        }
        initNormalAdapter();
        initGroupAdapter();
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /** 显示下拉刷新的头(不触发 onRefresh) */
    protected void showFreshingView() {
        if (refreshLayout != null) {
            // The flag is true only during startRefresh, so it suppresses onRefresh only if the
            // library calls the listener within that call.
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
}
