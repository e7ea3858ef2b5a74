/*
 * Drives a paged list with a play bar. initView finds the refresh layout and the list, gives the
 * list its layout manager and installs the adapter from getAdapter once. Loading has two entry
 * points: the pull-down header calls onRefresh, and the adapter's load-more callback calls
 * onLoadMore. The subclass reports results through adapterFresh, adapterLoadMore,
 * adapterLoadComplete or adapterLoadError, which use bCanloadMore to choose between waiting for
 * the next page and showing the end footer. Empty, button and network-error states are built by
 * ListEmptyViews and set as the adapter's empty view.
 */
package com.ks.kaishustory.base.activity.impl;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.kaishustory.R;
import com.ks.kaishustory.base.ListEmptyViews;
import com.ks.kaishustory.base.activity.KSAbstractActivityBottomBar;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.List;

/**
 * 带底部播放条的列表页基类: 布局里要有 R.id.refresh_layout(TwinklingRefreshLayout, 下拉刷新)
 * 和 R.id.recyclerView。下拉调 onRefresh, 列表滑到底由适配器调 onLoadMore(子类在 getAdapter 里
 * setOnLoadMoreListener(this))。
 * 分页: 子类请求成功后设好 page、bCanloadMore, 第一页调 adapterFresh, 后面的页调 adapterLoadMore;
 * bCanloadMore 为 false 时列表底部显示"没有更多"。
 */
public abstract class RecycleViewActivityTwinklingRefresh<T> extends KSAbstractActivityBottomBar
        implements BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * The subclass sets it after each successful request; nothing in this class reads it.
     */
    protected int page = 0;
    protected int page_size = 20;
    protected boolean bCanloadMore = true;
    /** 列表头, 子类建好后调 addHeader 加到列表 */
    protected View headervvv;
    protected TwinklingRefreshLayout refreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Taken from getAdapter once in initView, and null if the list or the adapter is missing;
     * every adapter method below then returns without effect.
     */
    private BaseQuickAdapter mAdapter;
    /**
     * Kept so adapterLoadEmptyMoreView adds its footer at most once per page.
     */
    private View mEmptyMoreView;
    private boolean mStartingFreshing;

    /** 列表的适配器, 子类应只建一次 */
    protected abstract BaseQuickAdapter getAdapter();

    /** 下拉刷新: 子类从第一页重新请求 */
    public abstract void onRefresh();

    /** 加载下一页 */
    protected void onLoadMore() {
    }

    /** 点空页面时调用 */
    protected void onEmptyViewClick() {
    }

    @Override
    public void onLoadMoreRequested() {
        onLoadMore();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Subclasses read their extras before calling this, so the title is known now.
        setTitle(getTitleName());
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refresh_layout);
        if (refreshLayout != null) {
            // Load-more comes from the adapter's footer, not from pulling the layout up.
            refreshLayout.setEnableLoadmore(false);
            refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
                @Override
                public void onRefresh(TwinklingRefreshLayout layout) {
                    // showFreshingView only shows the header: its caller loads by itself.
                    if (!mStartingFreshing) {
                        RecycleViewActivityTwinklingRefresh.this.onRefresh();
                    }
                }
            });
        }
        if (mRecyclerView != null) {
            mRecyclerView.setLayoutManager(getLayoutManager());
            mAdapter = getAdapter();
            if (mAdapter != null) {
                mRecyclerView.setAdapter(mAdapter);
            }
        }
    }

    protected void setPage(int page) {
        this.page = page;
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

    /** 收起刷新头 */
    protected void endFreshingView() {
        if (refreshLayout != null) {
            refreshLayout.finishRefreshing();
            // Finishes both, though load-more from the layout is turned off in initView.
            refreshLayout.finishLoadmore();
        }
    }

    /** 第一页: 换掉全部数据(null 清空) */
    protected void adapterFresh(List<T> list) {
        if (mAdapter == null) {
            return;
        }
        mAdapter.setNewData(list);
        // A first page that is already the last shows the end footer straight away; for example,
        // bCanloadMore false with 5 rows shows the 5 rows and no further loading.
        if (!bCanloadMore) {
            mAdapter.loadMoreEnd();
        }
    }

    /** 后面的页: 接到列表后面; 空页表示没有更多了 */
    protected void adapterLoadMore(List<T> list) {
        if (mAdapter == null) {
            return;
        }
        // An empty or null page turns bCanloadMore off. After 20 rows, a page of 0 rows ends
        // loading, while a page of 20 rows is appended and loading continues.
        if (list != null && !list.isEmpty()) {
            mAdapter.addData(list);
        } else {
            bCanloadMore = false;
        }
        adapterLoadComplete();
    }

    /** 本次加载结束: 还有下一页时等着再加载, 否则显示没有更多 */
    protected void adapterLoadComplete() {
        if (mAdapter == null) {
            return;
        }
        if (bCanloadMore) {
            mAdapter.loadMoreComplete();
        } else {
            mAdapter.loadMoreEnd();
        }
    }

    /** 加载下一页失败: 底部可点重试 */
    protected void adapterLoadError() {
        if (mAdapter != null) {
            // Leaves bCanloadMore unchanged, so a later success can continue paging.
            mAdapter.loadMoreFail();
        }
    }

    /** 在列表最后加一个"没有更多"的尾 */
    protected void adapterLoadEmptyMoreView() {
        if (mAdapter != null && mEmptyMoreView == null) {
            // Inflated against the list only for layout params; the adapter adds it as a footer.
            mEmptyMoreView = LayoutInflater.from(this).inflate(R.layout.no_more_view, mRecyclerView, false);
            mAdapter.addFooterView(mEmptyMoreView);
        }
    }

    protected void adapterEmpty() {
        adapterEmpty(R.drawable.empty_icon, "暂无内容", false);
    }

    /**
     * 列表没有数据时显示的空页面(点它调 onEmptyViewClick)。
     * @param clearData true 时先清掉已有的行
     */
    protected void adapterEmpty(int iconRes, String tip, boolean clearData) {
        adapterEmpty(iconRes, tip, null, clearData, null);
    }

    /** 带按钮的空页面; onButtonClick 为 null 时按钮调 onEmptyViewClick */
    protected void adapterEmpty(int iconRes, String tip, String buttonText, boolean clearData,
                                View.OnClickListener onButtonClick) {
        // A null button listener falls back to onEmptyViewClick. Without button text, that
        // listener goes to the whole empty view instead.
        setEmptyView(ListEmptyViews.create(this, mRecyclerView, iconRes, tip, null, buttonText,
                orEmptyViewClick(onButtonClick)), clearData);
    }

    /** 没有页签的页面的空页面; onClick 为 null 时点它调 onEmptyViewClick */
    protected void adapterEmptyWithoutTabLayout(int iconRes, String tip, boolean clearData,
                                                View.OnClickListener onClick) {
        setEmptyView(ListEmptyViews.create(this, mRecyclerView, iconRes, tip, null, null,
                orEmptyViewClick(onClick)), clearData);
    }

    /** 网络错误的空页面, 点它调 onRetry */
    protected void adapterNetworkError(View.OnClickListener onRetry) {
        // onRetry goes to the whole view because there is no button; a null onRetry leaves the
        // view with no click listener.
        setEmptyView(ListEmptyViews.create(this, mRecyclerView, R.drawable.no_net, "网络不给力，点击重试",
                null, null, onRetry), false);
    }

    /** 不再显示空页面 */
    protected void removeEmptyView() {
        if (mAdapter != null) {
            mAdapter.isUseEmpty(false);
        }
    }

    protected void addHeader() {
        if (mAdapter == null || headervvv == null) {
            return;
        }
        // A view can have only one parent, so it is detached from any earlier parent before it is
        // added again.
        if (headervvv.getParent() instanceof ViewGroup) {
            ((ViewGroup) headervvv.getParent()).removeView(headervvv);
        }
        mAdapter.addHeaderView(headervvv);
    }

    protected void removeHeader() {
        if (mAdapter != null && headervvv != null) {
            mAdapter.removeHeaderView(headervvv);
        }
    }

    private View.OnClickListener orEmptyViewClick(View.OnClickListener listener) {
        if (listener != null) {
            return listener;
        }
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmptyViewClick();
            }
        };
    }

    private void setEmptyView(View emptyView, boolean clearData) {
        if (mAdapter == null) {
            return;
        }
        // Clearing rows is optional, so an empty or error state can be set while earlier rows stay
        // in the adapter.
        if (clearData) {
            mAdapter.setNewData(null);
        }
        mAdapter.setEmptyView(emptyView);
        // Turns the empty view back on after removeEmptyView.
        mAdapter.isUseEmpty(true);
    }
}
