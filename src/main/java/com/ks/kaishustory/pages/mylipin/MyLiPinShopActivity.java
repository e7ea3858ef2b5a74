/*
 * Shows the gift card shop categories in a grid loaded from HttpRequestHelper.getLipinShopList.
 * getAdapter sets up a six-column grid where each data item takes two columns, giving three per
 * row. onRefresh and onLoadMore both call getOrderList, which asks for up to 999 items and allows
 * load-more only when that many come back. A payment event passes the paid product ids to the
 * adapter, and an empty notify event shows an empty state.
 */
package com.ks.kaishustory.pages.mylipin;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.LipinShopRecyclerAdapter;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.activity.impl.BaseCommonAudioColumnRecycleViewActivity;
import com.ks.kaishustory.bean.LipinShopBean;
import com.ks.kaishustory.bean.LipinShopListData;
import com.ks.kaishustory.event.NotifyChangeEvent;
import com.ks.kaishustory.event.PayOkEvent;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.HttpResultCallBack;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * @desc 礼品卡商城
 */
public class MyLiPinShopActivity extends BaseCommonAudioColumnRecycleViewActivity {

    private LipinShopRecyclerAdapter mAdapter;


    @Override
    protected BaseQuickAdapter getAdapter() {
        // The layout manager, span lookup and listeners are set only on the first call, when the
        // adapter is built.
        if (mAdapter == null) {
            //获取GridLayoutManager对象，网格共6列
            final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 6);
            getRecyclerView().setLayoutManager(layoutManager);

            mAdapter = new LipinShopRecyclerAdapter();

            //数据项占2列，一行排3个
            BaseQuickAdapter.SpanSizeLookup spanSizeLookup = new BaseQuickAdapter.SpanSizeLookup() {
                @Override
                public int getSpanSize(GridLayoutManager gridLayoutManager, int pos) {
                    // Positions past the data, such as the load-more footer, take the full width;
                    // with 5 items, positions 0 to 4 take 2 spans each and position 5 takes 6.
                    return pos < mAdapter.getData().size() ? 2 : 6;
                }
            };
            mAdapter.setSpanSizeLookup(spanSizeLookup);
            mAdapter.setEnableLoadMore(true);
            mAdapter.setOnLoadMoreListener(this);
            getRecyclerView().addOnItemTouchListener(mAdapter.innerItemListner);
        }
        return mAdapter;
    }


    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected boolean isSwipteBackEnable() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_ks_common_recyclerview;
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Logs the page view, shows the loading dialog that onReqFailureFinally closes, and loads
        // the first batch.
        AnalysisBehaviorPointRecoder.card_store_show();
        showLoadingDialog();
        onRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnalysisBehaviorPointRecoder.card_store_back();
    }

    @Override
    protected String getTitleName() {
        return "礼品卡商城";
    }



    @Override
    protected String getUmPageName() {
        return "礼品卡商城";
    }


    @Override
    public void onLoadMore() {
        // Stops the footer without a request when the last batch was smaller than 999.
        if (!bCanloadMore) {
            adapterLoadComplete();
            return;
        }
        getOrderList(false);
    }

    public void onRefresh() {
        // Resets page and the load-more flag before requesting the first batch.
        page = 0;
        bCanloadMore = false;
        getOrderList(true);
    }

    private void getOrderList(final boolean isRefresh) {
        // The size sent here is fixed at 999 rather than page_size.
        HttpRequestHelper.getLipinShopList(page + 1, 999, new HttpResultCallBack<LipinShopListData>() {
            @Override
            protected void onDataSuccess(LipinShopListData data) {
                endFreshingView();
                List<LipinShopBean> list = data.lpCategorys;
                // Load-more stays on only when at least 999 categories came back.
                bCanloadMore = list != null && list.size() >= 999;
                if (isRefresh) {
                    adapterFresh(list);
                } else {
                    adapterLoadMore(list);
                }
            }

            @Override
            protected void onDataEmpty() {
                endFreshingView();
                bCanloadMore = false;
                // An empty load-more closes the footer; an empty refresh shows an empty list
                // rather than an empty-state view.
                if (!isRefresh) {
                    adapterLoadMore(new ArrayList<LipinShopBean>());
                } else {
                    adapterFresh(new ArrayList<LipinShopBean>());
                }
            }

            @Override
            protected void onReqFailure(Throwable error, String msg) {
                endFreshingView();
                if (MyLiPinShopActivity.this.isFinishing()) {
                    return;
                }
                // page > 0 sends the error to the load-more footer; otherwise a full-screen
                // network error offers a retry through onRefresh.
                if (page > 0) {
                    adapterLoadError();
                    return;
                }
                adapterNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRefresh();
                    }
                });
            }

            @Override
            protected void onReqFailureFinally() {
                // Skipped once the activity is finishing.
                if (MyLiPinShopActivity.this.isFinishing()) {
                    return;
                }
                MyLiPinShopActivity.this.dismissLoadingDialog();
            }
        });
    }


    @Subscribe
    public void onEventNotifyData(NotifyChangeEvent notifyevent) {
        // Shows the empty state only while the grid has no items.
        if (mAdapter == null || mAdapter.getData() == null || mAdapter.getData().size() == 0) {
            adapterEmpty(2130838110, "您还没有相关订单", true);
        }
    }

    @Subscribe
    public void onEventpayOk(PayOkEvent payOkevent) {
        List<String> audioIds = payOkevent.productids;
        // Ignores events without product ids, or any that arrive before the adapter exists;
        // otherwise hands the ids to the adapter's notifyItemChangeBuyed.
        if (audioIds == null || audioIds.size() == 0 || mAdapter == null) {
            return;
        }
        mAdapter.notifyItemChangeBuyed(audioIds);
    }

    @Override
    protected int marginBottom(String autoTag) {
        return -1;
    }
}
