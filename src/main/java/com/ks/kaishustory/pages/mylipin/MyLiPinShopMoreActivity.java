/*
 * Shows one gift card shop category, with paging, in the same two-of-six-column grid as
 * MyLiPinShopActivity. The category comes in as a LipinShopBean in the lipintype extra, and
 * initContentView closes the page when it is missing, so getOrderList never runs without it.
 * getOrderList maps the category title to a numeric id and requests page + 1 of page_size rows.
 * Like the gift card list, it advances page and allows load-more only after a full page. Both the
 * title and the page name are built from the category title.
 */
package com.ks.kaishustory.pages.mylipin;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.LipinShopRecyclerAdapter;
import com.ks.kaishustory.base.activity.impl.BaseCommonAudioColumnRecycleViewActivity;
import com.ks.kaishustory.bean.LipinShopBean;
import com.ks.kaishustory.bean.LipinShopMoreListData;
import com.ks.kaishustory.event.NotifyChangeEvent;
import com.ks.kaishustory.event.PayOkEvent;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.HttpResultCallBack;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class MyLiPinShopMoreActivity extends BaseCommonAudioColumnRecycleViewActivity {
    private LipinShopRecyclerAdapter mAdapter;
    /**
     * Category from the lipintype extra, read in initContentView and used by the title methods and
     * by getOrderList.
     */
    private LipinShopBean lipinShopBean;


    @Override
    protected BaseQuickAdapter getAdapter() {
        // Layout manager, span lookup and listeners are set only on the first call, when the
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
                    // Footer positions past the data span all 6 columns; with 4 items, positions 0
                    // to 3 take 2 each and position 4 takes 6.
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

    /**
     * Shared by getTitleName and getUmPageName; each one rebuilds it from the category title.
     */
    String activityTitle = "";

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        lipinShopBean = (LipinShopBean) getIntent().getSerializableExtra("lipintype");
        // Without a category there is nothing to request, so the page closes before onRefresh
        // runs.
        if (lipinShopBean == null) {
            finish();
            return;
        }

        showLoadingDialog();
        onRefresh();
    }

    /**
     * Falls back to a fixed title when the category or its title is missing; otherwise appends the
     * shop suffix unless the title already ends with it, so a title of 故事 becomes 故事礼品卡商城 and one
     * already ending in the suffix stays as it is.
     */
    @Override
    protected String getTitleName() {
        if (lipinShopBean == null || TextUtils.isEmpty(lipinShopBean.title)) {
            return "更多礼品卡";
        }
        activityTitle = lipinShopBean.title;
        if (!activityTitle.endsWith("礼品卡商城")) {
            activityTitle += "礼品卡商城";
        }
        return activityTitle;
    }


    /**
     * Same rule as getTitleName.
     */
    @Override
    protected String getUmPageName() {
        if (lipinShopBean == null || TextUtils.isEmpty(lipinShopBean.title)) {
            return "更多礼品卡";
        }
        activityTitle = lipinShopBean.title;
        if (!activityTitle.endsWith("礼品卡商城")) {
            activityTitle += "礼品卡商城";
        }
        return activityTitle;
    }



    @Override
    public void onLoadMore() {
        // Stops the footer without a request when the last page came back short.
        if (!bCanloadMore) {
            adapterLoadComplete();
            return;
        }
        getOrderList(false);
    }

    public void onRefresh() {
        // Starts again from page 0 and blocks load-more until the first page returns.
        page = 0;
        bCanloadMore = false;
        getOrderList(true);
    }

    private void getOrderList(final boolean isRefresh) {
        int categoryId;
        // The title 故事 maps to category 1; any other title, including a null one, maps to 2.
        if ("故事".equals(lipinShopBean.title)) {
            categoryId = 1;
        } else {
            categoryId = 2;
        }
        HttpRequestHelper.getLipinShopMoreList(categoryId, page + 1, page_size, new HttpResultCallBack<LipinShopMoreListData>() {
            @Override
            protected void onDataSuccess(LipinShopMoreListData data) {
                endFreshingView();
                List<LipinShopBean> list = data.lpRows;
                //返回满一页时才允许继续加载
                bCanloadMore = list != null && list.size() >= page_size;
                // If page_size were 10, a reply of 10 rows would move page to 1 and allow a
                // request for page 2, while fewer rows would turn paging off.
                page = page + 1;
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
                // An empty load-more closes the footer; an empty refresh shows the empty state.
                if (!isRefresh) {
                    adapterLoadMore(new ArrayList<LipinShopBean>());
                } else {
                    adapterEmpty(2130838110, "暂时没有礼品卡", true);
                }
            }

            @Override
            protected void onReqFailure(Throwable error, String msg) {
                endFreshingView();
                if (MyLiPinShopMoreActivity.this.isFinishing()) {
                    return;
                }
                // page > 0 sends the error to the load-more footer; since onRefresh resets page to
                // 0, a failed refresh gets the full-screen network error with a retry.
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
                if (MyLiPinShopMoreActivity.this.isFinishing()) {
                    return;
                }
                MyLiPinShopMoreActivity.this.dismissLoadingDialog();
            }
        });
    }


    @Subscribe
    public void onEventNotifyData(NotifyChangeEvent notifyevent) {
        // Shows the empty state only while the grid has no items.
        if (mAdapter == null || mAdapter.getData() == null || mAdapter.getData().size() == 0) {
            adapterEmpty(2130838110, "暂时没有礼品卡", true);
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
