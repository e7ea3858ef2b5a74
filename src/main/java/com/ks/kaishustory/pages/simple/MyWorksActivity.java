/*
 * Lists works page by page and keeps the title showing their total count. onRefresh and onLoadMore
 * both go through httpRquestWorksList, which replaces or appends the list depending on its flag
 * and treats 12 items as a full page when deciding whether more pages exist. The adapter calls
 * back into updatetTitle through the INotifyUpdateTitle interface, an event bus message updates
 * one item's like count, and analytics events are recorded on first show and on destroy.
 */
package com.ks.kaishustory.pages.simple;

import android.os.Bundle;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.MyWorksAdapter;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.activity.impl.BaseCommonAudioColumnRecycleViewActivity;
import com.ks.kaishustory.bean.bandu.WorksItemData;
import com.ks.kaishustory.event.NotifyChangeWithParamEvent;
import com.ks.kaishustory.request.HttpRequestHelper;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class MyWorksActivity extends BaseCommonAudioColumnRecycleViewActivity implements MyWorksAdapter.INotifyUpdateTitle {



    private MyWorksAdapter adapter;

    private int mTotalCount;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnalysisBehaviorPointRecoder.my_production_back();
    }


    @Override
    protected BaseQuickAdapter<WorksItemData, BaseViewHolder> getAdapter() {
        if (adapter == null) {
            // The activity is passed as the adapter's INotifyUpdateTitle callback, which is how
            // updatetTitle gets called.
            adapter = new MyWorksAdapter(this);
            adapter.setOnLoadMoreListener(this);
        }
        return adapter;
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_works;
    }

    @Override
    protected String getTitleName() {
        return "我的作品";
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        showFreshingView();
        AnalysisBehaviorPointRecoder.my_production_show();
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Pages are 1-based here and page is sent as is, so a refresh always requests page 1.
        page = 1;
        httpRquestWorksList(true);
    }

    @Override
    public void onLoadMore() {
        if (bCanloadMore) {
            // Page advances before the request; httpRquestWorksList rolls it back if that page
            // comes back empty.
            page++;
            httpRquestWorksList(false);
        } else {
            adapterLoadComplete();
        }
    }

    @Subscribe
    public void onEventNotifyBindData(NotifyChangeWithParamEvent mEvent) {
        // eventValue must be "number,text": for "12,34" the adapter gets 12 and "34", parts after
        // the second are ignored, and a first part that is not an integer makes parseInt throw.
        String param = mEvent.eventValue;
        if (!TextUtils.isEmpty(param) && param.contains(",")) {
            String[] args = param.split(",");
            if (this.adapter != null) {
                adapter.notifyLikeCount(Integer.parseInt(args[0]), args[1]);
            }
        }
    }

    @Override
    protected void onEmptyViewClick() {
        // Tapping the empty view retries from page 1.
        onRefresh();
    }

    /**
     * 数据请求
     */
    private void httpRquestWorksList(boolean isFresh) {
        HttpRequestHelper.getMyWorksList( page, new NetworkFreshListListener<WorksItemData>(this) {
            @Override
            protected void onPageResult(List<WorksItemData> result) {
                endFreshingView();
                if (result != null && !result.isEmpty()) {
                    // The total is read from the first item of the page, and the count suffix is
                    // added to the title only when it is positive.
                    mTotalCount = result.get(0).getTotalcount();
                    if (mTotalCount > 0) {
                        setTitle("我的作品(" + mTotalCount + ")");
                    }
                    if (isFresh) {
                        removeEmptyView();
                        adapter.setNewData(result);
                        // Twelve items count as a full page, so a page with fewer than 12 stops
                        // further loading.
                        bCanloadMore = result.size() >= 12;
                    } else {
                        adapter.addData(result);
                        bCanloadMore = result.size() >= 12;
                        adapterLoadComplete();
                    }
                } else {
                    // An empty refresh shows the empty view; an empty load-more undoes the
                    // increment, e.g. page 3 returns nothing and goes back to 2, and stops paging.
                    if (isFresh)
                        adapterEmptyWithoutTabLayout(R.drawable.kstory_likeevmt, "期待宝贝儿的杰作哦~", false, null);
                    else {
                        setPage(page - 1);
                        bCanloadMore = false;
                        adapterLoadComplete();
                    }
                }
            }
        });
    }


    public void updatetTitle() {
        // Decrements the locally held total without a request; at 0 or below the title drops its
        // count and the empty view is shown. Example: a total of 1 becomes 0 and the empty view
        // appears.
        mTotalCount--;
        if (mTotalCount > 0) {
            setTitle("我的作品(" + mTotalCount + ")");
        } else {
            setTitle("我的作品");
            adapterEmptyWithoutTabLayout(R.drawable.kstory_likeevmt, "期待宝贝儿的杰作哦~", false, null);
        }

    }


    @Override
    protected String getUmPageName() {
        return "我的作品";
    }
}
