/*
 * A paged list of purchased items: stories here, and courses where isCourse is overridden.
 * onRefresh resets to page 0 and fetches page 1. onLoadMore fetches the next page only while the
 * last reply was a full page. Both go through getBuyedList, whose callback advances page after
 * each reply and then replaces the list, appends to it or shows the empty page.
 */
package com.ks.kaishustory.pages.mybuyed;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.MyBuyedRecyclerAdapter;
import com.ks.kaishustory.base.fragment.impl.AbstractLinearRecycleViewFregmengTwinkling;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.XMDataCallBack;

import java.util.List;

/**
 * 已购买的故事, 分页; 点一行看它的故事
 */
public class BuyedStoryFragment extends AbstractLinearRecycleViewFregmengTwinkling<CommonProductsBean> {

    private MyBuyedRecyclerAdapter mAdapter;

    /** 这一页列的是不是课程 */
    protected boolean isCourse() {
        return false;
    }

    protected String emptyTip() {
        return "还没有购买过故事哦~";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ks_common_list;
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        // Created once and reused. The touch listener is added to the recycler view each time this
        // runs.
        if (mAdapter == null) {
            mAdapter = new MyBuyedRecyclerAdapter();
        }
        mAdapter.setOnLoadMoreListener(this);
        getRecyclerView().addOnItemTouchListener(mAdapter.innerItemListener);
        return mAdapter;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        showFreshingView();
        // Loads the first page as soon as the view is built, with the refreshing indicator
        // showing.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        page = 0;
        // Load-more stays blocked until the first page answers, so a scroll cannot fetch page 2
        // before page 1.
        bCanloadMore = false;
        getBuyedList(true);
    }

    @Override
    public void onLoadMore() {
        // Once the end has been reached, this ends the load-more footer without making a request.
        if (!bCanloadMore) {
            adapterLoadComplete();
            return;
        }
        getBuyedList(false);
    }

    private void getBuyedList(final boolean isRefresh) {
        // page counts the pages received, so the request asks for page + 1; after a refresh that
        // is page 1.
        HttpRequestHelper.getMyBuyedList(isCourse(), page + 1, page_size, new XMDataCallBack<List<CommonProductsBean>>() {
            @Override
            public void onDataReceived(List<CommonProductsBean> list) {
                // A reply that arrives after the view is gone is dropped.
                if (!isCreated()) {
                    return;
                }
                endFreshingView();
                // A short page marks the end. With a page size of 20, a reply of 20 allows another
                // load and a reply of 12 does not; null also ends paging.
                bCanloadMore = list != null && list.size() >= page_size;
                page = page + 1;
                // Load-more replies are appended even when empty; only a refresh can show the
                // empty page.
                if (!isRefresh) {
                    adapterLoadMore(list);
                } else if (list == null || list.isEmpty()) {
                    adapterEmptyWithoutTabLayout(R.mipmap.icon_empty_nowebkit, emptyTip(), true, false);
                } else {
                    adapterFresh(list);
                }
            }

            @Override
            public void onRequestError(int statusCode, String rawMessage) {
                if (!isCreated()) {
                    return;
                }
                endFreshingView();
                // A failed load-more keeps the rows and marks the footer as failed, while a failed
                // refresh shows the no-network page. page is not advanced in either case, so a
                // retry asks for the same page.
                if (!isRefresh) {
                    adapterLoadError();
                } else {
                    adapterEmptyWithoutTabLayout(R.drawable.no_net, "网络不给力，下拉重试", true, false);
                }
            }
        });
    }
}
