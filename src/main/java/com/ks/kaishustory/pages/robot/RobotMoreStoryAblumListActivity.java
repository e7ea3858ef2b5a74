/*
 * Shows a paged album list for a search keyword passed as the "searchKey" extra. onRefresh fetches
 * the first page. onLoadMore asks for the page after the last one returned while the server's
 * "more" flag allows. Both store the server's page number and parse the JSON reply with Gson.
 * Payment events mark matching albums as bought in the adapter.
 */
package com.ks.kaishustory.pages.robot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.robot.RobotMoreAblumListAdapter;
import com.ks.kaishustory.base.activity.impl.BaseCommonAudioColumnRecycleViewActivity;
import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.bean.NetPageBean;
import com.ks.kaishustory.event.PayOkEvent;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.KsRequestCallback;

import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class RobotMoreStoryAblumListActivity extends BaseCommonAudioColumnRecycleViewActivity<AblumBean> {
    private RobotMoreAblumListAdapter adapter;
    private String keyWord;
    @Override
    protected void initView(Bundle savedInstanceState) {
        // The keyword is read before base setup so that getTitleName and the requests have it.
        keyWord = getIntent().getStringExtra("searchKey");
        super.initView(savedInstanceState);
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        showFreshingView();
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Resets to page 0 so the request asks for page 1. The page field is then replaced by the
        // server's page_no.
        page = 0;
        HttpRequestHelper.searchMoreAblumStoryList( keyWord,page + 1, page_size, new KsRequestCallback<JsonObject>(this) {
            @Override
            protected void _onNext(JsonObject response) {
                endFreshingView();
                // A missing or non-object reply shows the empty state, just like an empty list.
                if (response == null || !response.isJsonObject()) {
                    adapterEmptyWithoutTabLayout(0, "暂无数据", false, null);
                    return;
                }
                Type listType = new TypeToken<NetPageBean<AblumBean>>() {}.getType();
                NetPageBean<AblumBean> pageData = new Gson().fromJson(response.getAsJsonObject(), listType);
                if (pageData != null && pageData.list != null && pageData.list.size() > 0) {
                    bCanloadMore = pageData.more;
                    page = pageData.page_no;
                    adapterFresh(pageData.list);
                } else {
                    adapterEmptyWithoutTabLayout(0, "暂无数据", false, null);
                }
            }

            @Override
            protected void _onError(String message) {
                endFreshingView();
                // The error view's retry action runs onRefresh again from the first page.
                adapterNetworkError(v -> onRefresh());
            }
        });
    }



    @Override
    protected int getLayoutResId() {
        return R.layout.common_recycle_service_column_list;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

        }
    }

    @Subscribe
    public void onEventpayOk(PayOkEvent event) {
        List<Integer> productids = event.productids;
        if (productids == null||productids.size()==0|| adapter==null)
            return;
        adapter.notifyItemChangeBuyed(productids);
    }

    @Override
    protected String getTitleName() {
        // The title is the search keyword when one is present; otherwise it falls back to the
        // fixed label.
        if (!TextUtils.isEmpty(keyWord))
            return keyWord;
        return "更多专辑";
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected BaseQuickAdapter<AblumBean, BaseViewHolder> getAdapter() {
        // Both requests use a page size of 15, set here every time the adapter is asked for.
        page_size = 15;
        // The adapter and its item touch listener are created and attached only once.
        if(adapter==null){
            adapter = new RobotMoreAblumListAdapter();
            adapter.setOnLoadMoreListener(this);
            getRecyclerView().addOnItemTouchListener(adapter.innerItemListner);
        }
        return adapter;
    }

    @Override
    protected void onLoadMore() {
        super.onLoadMore();
        // Once the server reports no more pages, loading stops without a request.
        if(!bCanloadMore){
            adapterLoadComplete();
            endFreshingView();
            return;
        }
        HttpRequestHelper.searchMoreAblumStoryList( keyWord,page + 1, page_size, new KsRequestCallback<JsonObject>(getContext()) {
            @Override
            protected void _onNext(JsonObject response) {
                endFreshingView();
                if (response != null && response.isJsonObject()) {
                    Type listType = new TypeToken<NetPageBean<AblumBean>>() {}.getType();
                    NetPageBean<AblumBean> pageData = new Gson().fromJson(response.getAsJsonObject(), listType);
                    // Example: with page 2 loaded, the request asks for page 3 and appends its
                    // items. An empty or invalid reply ends loading without appending.
                    if (pageData != null && pageData.list != null && pageData.list.size() > 0) {
                        bCanloadMore = pageData.more;
                        page = pageData.page_no;
                        adapterLoadMore(pageData.list);
                        return;
                    }
                }
                adapterLoadComplete();
            }

            @Override
            protected void _onError(String message) {
                endFreshingView();
                adapterLoadError();
            }
        });
    }

    @Override
    protected String getUmPageName() {
        return "更多专辑";
    }

    public static void startActivity(Context context,String searchKey){
        Intent intent = new Intent(context, RobotMoreStoryAblumListActivity.class);
        intent.putExtra("searchKey",searchKey);
        context.startActivity(intent);
    }
}
