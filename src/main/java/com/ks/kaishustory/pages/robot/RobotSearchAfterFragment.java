/*
 * Shows paged story search results for a keyword. When its view is created it registers on the
 * event bus, records a result-shown point and runs the first search. Each request asks for 10
 * items, and only a full page allows loading more. The page number is rolled back when a load-more
 * returns nothing or fails. A login change reruns the search, a purchase event marks bought items
 * in the adapter, and setKeywork changes the keyword for the next search.
 */
package com.ks.kaishustory.pages.robot;

import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.kaishustory.adapter.robot.RobotStoryListAdapter;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.fragment.impl.AbstractLinearRecycleViewFregmengTwinkling;
import com.ks.kaishustory.bean.SearchResultBean;
import com.ks.kaishustory.event.LoginOrOutEvent;
import com.ks.kaishustory.event.PayOkEvent;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.RequestUiCallBack;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.LogUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class RobotSearchAfterFragment extends AbstractLinearRecycleViewFregmengTwinkling {

    private RobotStoryListAdapter adapter;
    /**
     * Search keyword. When it is blank after trimming, refresh and load-more only end the loading
     * indicators.
     */
    private String keywork = "";
    private boolean isAlbumHasMore;
    /**
     * Adds up only the stories loaded after the first page.
     */
    private int sumStoryCount;

    public RobotSearchAfterFragment() {
    }


    @Override
    protected BaseQuickAdapter createAdapter() {
        adapter = new RobotStoryListAdapter();
        // Puts the adapter in search mode with the current keyword; setKeywork updates this later.
        adapter.setSearchType(true, keywork);
        adapter.setOnLoadMoreListener(this);
        getRecyclerView().addOnItemTouchListener(adapter.innerItemListener);
        return adapter;
    }

    @Override
    protected int getLayoutId() {
        return 2130968715;
    }


    @Override
    protected String getTitleStr() {
        return "";
    }

    @Override
    protected String getUmengPageName() {
        return "搜索页结果";
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        // Keeps this fragment instance across configuration changes, along with its keyword and
        // page state.
        setRetainInstance(true);

        BusProvider.getInstance().register(this);

        AnalysisBehaviorPointRecoder.search_result_show();

        showFreshingView();
        // The search starts as soon as the view is ready.
        onRefresh();

        LogUtil.w("----- queryCurrentKBbalance()");

    }

    private void setHeaderViewGone() {
        if (headerView != null) {
            headerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        BusProvider.getInstance().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onEventLoginOrOut(LoginOrOutEvent event) {
        onRefresh();
    }

    @Subscribe
    public void onEventpayOk(PayOkEvent event) {
        List productids = event.productids;
        // Ignored when there are no product ids or no adapter yet.
        if(productids==null||productids.size()==0||adapter==null){
            return;
        }
        adapter.notifyItemChangeBuyed(productids);
    }


    @Override
    public void onRefresh() {
        if(TextUtils.isEmpty(keywork.trim())){
            endFreshingView();
            return;
        }
        page = 1;
        HttpRequestHelper.storySearch(keywork.trim(), page+"", "10", new RequestUiCallBack<SearchResultBean>() {

            @Override
            public void success(SearchResultBean result) {
                if (result != null&&result.list != null&&!result.list.isEmpty()) {
                    // Only a full page of 10 allows loading more. For example, 7 results leave
                    // bCanloadMore false.
                    isAlbumHasMore = result.list.size() >= 10;
                    bCanloadMore = isAlbumHasMore;
                    page = 1;
                    adapterFresh(result.list);
                }else{
                    // No results hide the header and show an empty message.
                    setHeaderViewGone();
                    adapterEmptyWithoutTabLayout(0, "没有搜索到相关内容", false, false);
                }
            }

            @Override
            public void fail(int errCode, String showResponse) {
                adapterEmptyWithoutTabLayout(0, showResponse, false, false);
            }
        });

    }

    @Override
    public void onLoadMore() {
        if (!bCanloadMore || TextUtils.isEmpty(keywork.trim())) {
            adapterLoadComplete();
            endFreshingView();
            return;
        }
        // The page is advanced before the request and moved back on an empty result or failure. If
        // page 2 fails, page returns to 1, so the next attempt asks for page 2 again.
        page++;
        HttpRequestHelper.storySearch(keywork.trim(), page+"", "10", new RequestUiCallBack<SearchResultBean>() {
            @Override
            public void success(SearchResultBean result) {
                endFreshingView();
                if (result != null&&result.list != null&&!result.list.isEmpty()) {
                    sumStoryCount = sumStoryCount + result.list.size();
                    bCanloadMore = result.list.size() >= 10;
                    adapterLoadMore(result.list);
                }else{
                    page--;
                    bCanloadMore = false;
                    adapterLoadComplete();
                }
            }

            @Override
            public void fail(int errCode, String showResponse) {
                page--;
                adapterLoadError();
                endFreshingView();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows on return, for example to reflect purchases made elsewhere.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Changing the keyword does not search by itself; the next onRefresh uses it.
     */
    public void setKeywork(String keywork) {
        this.keywork = keywork;
        if (adapter != null) {
            adapter.setSearchType(true, this.keywork);
        }
    }

}
