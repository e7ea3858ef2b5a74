/*
 * Base fragment for a vertical list with pull-down refresh and adapter-driven paging. initView
 * finds the list and refresh layout, turns off the layout's pull-up, sets a LinearLayoutManager
 * and then calls createAdapter, so the subclass can rely on the list being ready. Pull-down calls
 * onRefresh unless showFreshingView opened the header from code; the adapter footer calls
 * onLoadMoreRequested, which forwards to onLoadMore. Result helpers replace or append rows and use
 * bCanloadMore to choose between waiting for the next page and showing the end, and the
 * adapterEmpty variants build an empty view through ListEmptyViews.
 */
package com.ks.kaishustory.base.fragment.impl;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView;
import com.ks.kaishustory.R;
import com.ks.kaishustory.base.ListEmptyViews;
import com.ks.kaishustory.base.fragment.AbstractFatherFragment;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.List;

/**
 * 竖向列表 Fragment 的基类: 布局里要有 R.id.refresh_layout(TwinklingRefreshLayout, 下拉刷新)
 * 和 R.id.recyclerView。下拉调 onRefresh, 列表滑到底由适配器调 onLoadMore(子类在 createAdapter
 * 里 setOnLoadMoreListener(this))。
 * 分页: 子类请求成功后设好 page、bCanloadMore, 第一页调 adapterFresh, 后面的页调 adapterLoadMore;
 * bCanloadMore 为 false 时列表底部显示"没有更多"。
 */
public abstract class AbstractLinearRecycleViewFregmengTwinkling<T> extends AbstractFatherFragment
        implements BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Kept by the subclasses; no method here changes it.
     */
    protected int page = 0;
    protected int page_size = 20;
    /**
     * Read by adapterFresh and adapterLoadComplete; adapterLoadMore sets it false when a page
     * comes back empty.
     */
    protected boolean bCanloadMore = true;
    /** 第一次刷新已开始 */
    protected boolean bfresh = false;
    protected TwinklingRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    /** 子类建的列表头, addHeader 时加到列表 */
    protected View headerView;
    /** 已加到列表上的头 */
    protected View hview;
    /**
     * Null when the layout has no list or createAdapter returns null; every adapter helper below
     * then returns without doing anything.
     */
    private BaseQuickAdapter mAdapter;
    private boolean mStartingFreshing;

    /** 建列表的适配器; 调用时 getRecyclerView 已可用并设好了竖向布局 */
    protected abstract BaseQuickAdapter createAdapter();

    /** 下拉刷新: 从第一页重新请求 */
    public abstract void onRefresh();

    /** 加载下一页 */
    public abstract void onLoadMore();

    /** 列表是否倒序(从下往上) */
    protected boolean isReverseLayout() {
        return false;
    }

    /** 列表底部加载更多的样子 */
    public LoadMoreView getLoadMoreView() {
        return new SimpleLoadMoreView();
    }

    /** 点空页面(或它的按钮)时调用 */
    protected void onEmptyViewClick() {
    }

    @Override
    public void onLoadMoreRequested() {
        onLoadMore();
    }

    @Override
    protected void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.refresh_layout);
        if (refreshLayout != null) {
            // Load-more comes from the adapter's footer, not from pulling the layout up.
            refreshLayout.setEnableLoadmore(false);
            refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
                @Override
                public void onRefresh(TwinklingRefreshLayout layout) {
                    // showFreshingView only shows the header: its caller loads by itself.
                    if (!mStartingFreshing) {
                        AbstractLinearRecycleViewFregmengTwinkling.this.onRefresh();
                    }
                }
            });
        }
        if (recyclerView != null) {
            // The third argument flips the order, so with isReverseLayout true the first item sits
            // at the bottom.
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, isReverseLayout()));
            mAdapter = createAdapter();
            if (mAdapter != null) {
                // The footer view is set before the adapter is attached to the list.
                mAdapter.setLoadMoreView(getLoadMoreView());
                recyclerView.setAdapter(mAdapter);
            }
        }
        // A view made again (retained fragment) takes its header anew.
        hview = null;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /** 显示下拉刷新的头(不触发 onRefresh) */
    protected void showFreshingView() {
        if (refreshLayout != null) {
            // The flag is cleared right after, so later user pulls load again.
            mStartingFreshing = true;
            refreshLayout.startRefresh();
            mStartingFreshing = false;
        }
    }

    /** 收起刷新头 */
    protected void endFreshingView() {
        if (refreshLayout != null) {
            refreshLayout.finishRefreshing();
            refreshLayout.finishLoadmore();
        }
    }

    /** 把 headerView 加为列表头 */
    protected void addHeader() {
        if (mAdapter == null || headerView == null) {
            return;
        }
        // A view can have only one parent and adding it again would throw, so a header kept from
        // an earlier view is detached first.
        if (headerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) headerView.getParent()).removeView(headerView);
        }
        mAdapter.addHeaderView(headerView);
        hview = headerView;
    }

    /** 第一页: 换掉全部数据(null 清空), 收起刷新头 */
    protected void adapterFresh(List list) {
        endFreshingView();
        if (mAdapter == null) {
            return;
        }
        // Replaces all rows; if the first page was already the last, the footer shows the end at
        // once.
        mAdapter.setNewData(list);
        if (!bCanloadMore) {
            mAdapter.loadMoreEnd();
        }
    }

    /** 后面的页: 接到列表后面; 空页表示没有更多了 */
    protected void adapterLoadMore(List list) {
        if (mAdapter == null) {
            return;
        }
        // Example: 20 rows are appended and the footer waits for the next page; null or 0 rows
        // append nothing and end the list.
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
            // Puts the footer into its retry state instead of ending the list; bCanloadMore is
            // left as it was.
            mAdapter.loadMoreFail();
        }
    }

    /** 带按钮的空页面, 点按钮调 onEmptyViewClick */
    protected void adapterEmpty(Context context, String buttonText, int iconRes, String tip) {
        if (context == null) {
            return;
        }
        // The button's click runs onEmptyViewClick; existing rows stay.
        setEmptyView(ListEmptyViews.create(context, recyclerView, iconRes, tip, null, buttonText,
                emptyViewClick()), false);
    }

    /**
     * 列表没有数据时显示的空页面。
     * @param clearData true 时先清掉已有的行
     * @param showIcon  false 时不显示图标
     * @param clickable true 时点空页面调 onEmptyViewClick
     */
    protected void adapterEmpty(int iconRes, String tip, boolean clearData, boolean showIcon, boolean clickable) {
        if (getContext() == null) {
            return;
        }
        // showIcon false passes 0 as the icon, clickable false passes no listener.
        setEmptyView(ListEmptyViews.create(getContext(), recyclerView, showIcon ? iconRes : 0, tip, null, null,
                clickable ? emptyViewClick() : null), clearData);
    }

    /** 没有页签的页面的空页面 */
    protected void adapterEmptyWithoutTabLayout(int iconRes, String tip, boolean clearData, boolean clickable) {
        adapterEmpty(iconRes, tip, clearData, true, clickable);
    }

    /** 下载页的空页面: 提示下面再加一行说明, 换掉已有的行 */
    protected void adapterEmptyByDownload(int iconRes, String tip, String subTip) {
        if (getContext() == null) {
            return;
        }
        // Always clears the rows before showing the download empty view.
        setEmptyView(ListEmptyViews.create(getContext(), recyclerView, iconRes, tip, subTip, null, null), true);
    }

    /**
     * A new listener for each empty view; it calls the overridable onEmptyViewClick at click time.
     */
    private View.OnClickListener emptyViewClick() {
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
        if (clearData) {
            // Clearing first is how callers replace the current rows with the empty view; with
            // clearData false the rows stay.
            mAdapter.setNewData(null);
        }
        mAdapter.setEmptyView(emptyView);
        mAdapter.isUseEmpty(true);
    }
}
