/*
 * Shows the user's orders as a paged list. onRefresh starts again from the first page, and
 * onLoadMore requests the next page only when the last response reported more pages. getOrderList
 * asks the server for page + 1 and stores the page number the server returns, so page always means
 * the last page loaded. Event bus handlers show the empty view when the adapter holds no orders
 * and mark items as bought after a payment. Both back paths call the recorder's back hook.
 */
package com.ks.kaishustory.pages.mybuyed;

import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.MyOrderRecylcerAdapter;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.activity.impl.BaseCommonAudioColumnRecycleViewActivity;
import com.ks.kaishustory.bean.MyOrderBeanData;
import com.ks.kaishustory.event.NotifyChangeEvent;
import com.ks.kaishustory.event.PayOkEvent;
import com.ks.kaishustory.request.GsonErrorInfo;
import com.ks.kaishustory.request.GsonHttpReponseCallback;
import com.ks.kaishustory.request.HttpRequestHelper;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class MyOrderActivity extends BaseCommonAudioColumnRecycleViewActivity {

    private MyOrderRecylcerAdapter mAdapter;

    @Override
    protected BaseQuickAdapter<MyOrderBeanData.OrderBean, BaseViewHolder> getAdapter() {
        // page_size is set here, so every getOrderList request asks for 10 orders.
        page_size = 10;
        // The adapter and its touch listener are created once; later calls return the same adapter
        // without adding the listener again.
        if (mAdapter == null) {
            mAdapter = new MyOrderRecylcerAdapter(context);
            mAdapter.setOnLoadMoreListener(this);

            getRecyclerView().addOnItemTouchListener(mAdapter.innerItemListener);
        }
        return mAdapter;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_order;
    }

    @Override
    protected String getTitleName() {
        return "我的订单";
    }

    @Override
    protected String getUmPageName() {
        return "我的订单";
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
    protected void initContentView(Bundle savedInstanceState) {
        showLoadingDialog();
        onRefresh();

        AnalysisBehaviorPointRecoder.my_order_show();
    }

    public void onRefresh() {
        // Resetting page to 0 makes the request ask for page 1, and clearing bCanloadMore blocks
        // onLoadMore until a response arrives.
        page = 0;
        bCanloadMore = false;
        getOrderList(true);
    }

    @Override
    public void onLoadMore() {
        // With no more pages, the load-more footer is closed without sending a request.
        if (!bCanloadMore) {
            adapterLoadComplete();
            return;
        }
        getOrderList(false);
    }

    private void getOrderList(final boolean bRefresh) {
        // Requests the page after the last one loaded; after page 2 this asks for page 3.
        HttpRequestHelper.getMyOrderList(page + 1, page_size, new GsonHttpReponseCallback<MyOrderBeanData>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(Throwable e, GsonErrorInfo errorInfo) {
                // A failed page load only marks the list footer; a failed first load shows the network error view
                if (page > 0) {
                    adapterLoadError();
                    endFreshingView();
                    return;
                }
                endFreshingView();
                adapterNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retrying after a network error reloads from the first page.
                        onRefresh();
                    }
                });
            }

            @Override
            public void onSuccess(MyOrderBeanData response) {
                endFreshingView();
                if (response == null) {
                    return;
                }

                // Page 2 of 3 allows another load, while page 3 of 3 stops further loads.
                bCanloadMore = response.paging.page < response.paging.total_page;
                page = response.paging.page;
                if (bRefresh) {
                    // An empty first page shows the empty view and returns without calling
                    // adapterFresh.
                    if (response.data == null || response.data.size() == 0) {
                        adapterEmptyWithoutTabLayout(R.mipmap.icon_empty_nowebkit, "还没有相关的订单哦~", true, null);
                        return;
                    }
                    adapterFresh(response.data);
                } else {
                    adapterLoadMore(response.data);
                }
            }
        });
    }

    @Subscribe
    public void onEventNotifyData(NotifyChangeEvent event) {
        // The empty view is shown whenever the adapter is missing or holds no orders; otherwise
        // the event is ignored.
        if (mAdapter == null || mAdapter.getData() == null || mAdapter.getData().size() == 0) {
            adapterEmptyWithoutTabLayout(R.mipmap.icon_empty_nowebkit, "还没有相关的订单哦~", true, null);
        }
    }

    @Subscribe
    public void onEventpayOk(PayOkEvent event) {
        List<String> ids = event.productids;
        // With no product ids there is nothing to mark as bought.
        if (ids == null || ids.size() == 0) {
            return;
        }
        if (mAdapter == null) {
            return;
        }
        mAdapter.notifyItemChangeBuyed(ids);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The toolbar back path in customBack calls the same hook, so both ways of leaving are
        // recorded.
        AnalysisBehaviorPointRecoder.my_order_back();
        super.onBackPressed();
    }

    @Override
    protected void customBack() {
        AnalysisBehaviorPointRecoder.my_order_back();
    }
}
