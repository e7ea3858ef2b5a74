/*
 * A paged list of coupons: isUsable picks usable ones here and unusable ones in the subclass.
 * onRefresh resets to page 0 and loads page 1. onLoadMore loads the next page only while the last
 * reply was full. getCouponList's callback advances page and then replaces the list, appends to it
 * or shows the empty page.
 */
package com.ks.kaishustory.pages.mycoupon;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.MyCouponRecyclerAdapter;
import com.ks.kaishustory.base.fragment.impl.AbstractLinearRecycleViewFregmengTwinkling;
import com.ks.kaishustory.bean.MyCouponItem;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.XMDataCallBack;

import java.util.List;

/**
 * 可用的优惠券, 分页
 */
public class CouponCanuseFragment extends AbstractLinearRecycleViewFregmengTwinkling<MyCouponItem> {

    private MyCouponRecyclerAdapter mAdapter;

    /** 这一页列的是不是可用的券 */
    protected boolean isUsable() {
        return true;
    }

    protected String emptyTip() {
        return "暂无可用的优惠券";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ks_common_list;
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        // Created once and reused if createAdapter runs again.
        if (mAdapter == null) {
            mAdapter = new MyCouponRecyclerAdapter();
        }
        mAdapter.setOnLoadMoreListener(this);
        return mAdapter;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        showFreshingView();
        onRefresh();
    }

    @Override
    public void onRefresh() {
        page = 0;
        // Blocks load-more until the first page answers.
        bCanloadMore = false;
        getCouponList(true);
    }

    @Override
    public void onLoadMore() {
        if (!bCanloadMore) {
            adapterLoadComplete();
            return;
        }
        getCouponList(false);
    }

    private void getCouponList(final boolean isRefresh) {
        // Asks for page + 1, since page counts the pages already received.
        HttpRequestHelper.getMyCouponList(isUsable(), page + 1, page_size, new XMDataCallBack<List<MyCouponItem>>() {
            @Override
            public void onDataReceived(List<MyCouponItem> list) {
                // Replies that arrive after the view is gone are dropped.
                if (!isCreated()) {
                    return;
                }
                endFreshingView();
                // A null reply or one shorter than page_size ends paging. With 20 per page, 20
                // items allow more and 7 do not.
                bCanloadMore = list != null && list.size() >= page_size;
                page = page + 1;
                // Only a refresh can show the empty page; an empty load-more reply is handed to
                // adapterLoadMore as it is.
                if (!isRefresh) {
                    adapterLoadMore(list);
                } else if (list == null || list.isEmpty()) {
                    adapterEmptyWithoutTabLayout(R.drawable.empty_icon, emptyTip(), true, false);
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
                // Errors leave page unchanged, so a retry asks for the same page.
                if (!isRefresh) {
                    adapterLoadError();
                } else {
                    adapterEmptyWithoutTabLayout(R.drawable.no_net, "网络不给力，下拉重试", true, false);
                }
            }
        });
    }
}
