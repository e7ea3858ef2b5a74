/*
 * Shows the stories and albums that match a keyword in a paged list, with pull-to-refresh and
 * load-more. setKeywork stores the keyword and passes it to the adapter. onRefresh then asks for
 * page 1 in pages of 10, and onLoadMore asks for later pages. A running item count is checked
 * against the server's total to decide whether more can load. Login or logout events trigger a
 * refresh, and payment events mark the bought items in the adapter. The fragment registers on the
 * event bus in initView and unregisters in onDestroyView, where it also detaches the adapter's
 * download listener.
 */
package com.ks.kaishustory.pages.search;

import android.text.TextUtils;
import android.view.View;

import cn.finalteam.filedownloaderfinal.DownloaderManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.TagStoryListAdapter;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.fragment.impl.AbstractLinearRecycleViewFregmengTwinkling;
import com.ks.kaishustory.bean.SearchResultBean;
import com.ks.kaishustory.event.LoginOrOutEvent;
import com.ks.kaishustory.event.PayOkEvent;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.StringCustomCallBack;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.LogUtil;

import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;

/**
 * 类描述：专辑、课程搜索结果
 */
public class SearchAfterFragment extends AbstractLinearRecycleViewFregmengTwinkling {
    private TagStoryListAdapter adapter;
    /**
     * Starts empty, so onRefresh and onLoadMore send no request until setKeywork supplies a
     * keyword that is not blank after trimming.
     */
    private String keywork = "";
    /**
     * Items loaded so far across all pages. Example with a total of 25: page 1 gives 10 and 10 <
     * 25, so more can load; page 2 gives 20 < 25; page 3 gives 25, which is not < 25, so load-more
     * stops.
     */
    private int sumStoryCount;
    /**
     * Set on each successful refresh; when false, the header view is hidden.
     */
    private boolean isAlbumHasMore;

    @Override
    protected BaseQuickAdapter createAdapter() {
        // Created with no data; the keyword known at this point is passed now, and setKeywork
        // updates it later.
        adapter = new TagStoryListAdapter(null);
        adapter.setSearchType(true,keywork);
        adapter.setOnLoadMoreListener(this);
        getRecyclerView().addOnItemTouchListener(adapter.innerItemListener);
        return adapter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recycleview_tag_albumlist;
    }

    private void setHeaderViewGone() {
        if (headerView != null) {
            headerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        // Keeps this fragment instance, with its keyword and paging state, across configuration
        // changes.
        setRetainInstance(true);
        BusProvider.getInstance().register(this);
        AnalysisBehaviorPointRecoder.search_result_show();
        showFreshingView();
        // Runs the first search at once; with an empty keyword it only stops the refresh
        // indicator.
        onRefresh();

        LogUtil.w("----- queryCurrentKBbalance()");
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
    public void onDestroyView() {
        BusProvider.getInstance().unregister(this);
        // DownloaderManager is a shared instance, so the adapter's listener is removed here to
        // stop calls into a destroyed view.
        DownloaderManager.getInstance().removeFileDownloadListener(adapter != null ? adapter.getFileDownloadListener() : null);
        super.onDestroyView();
    }

    @Subscribe
    public void onEventLoginOrOut(LoginOrOutEvent loginOr) {
        onRefresh();
    }

    @Subscribe
    public void onEventpayOk(PayOkEvent payok) {
        List<String> productids = payok.productids;
        // An empty or missing id list, or an adapter not yet created, leaves the list untouched.
        if (productids == null || productids.size() == 0 || adapter == null) {
            return;
        }
        adapter.notifyItemChangeBuyed(productids);
    }

    // 加载更多
    @Override
    public void onLoadMore() {
        if (bCanloadMore && !TextUtils.isEmpty(keywork.trim())) {
            // The page is raised before the request and lowered again on an empty result or on
            // failure, so the next attempt asks for the same page.
            page++;
            HttpRequestHelper.storySearch(keywork.trim(), page + "", "10", new StringCustomCallBack<SearchResultBean>() {

                @Override
                public void onWuxiaoResponse(SearchResultBean searchResultBean, int id) {
                    List list = searchResultBean != null ? searchResultBean.getList() : null;
                    if (list == null || list.isEmpty()) {
                        // 没有更多数据，页码回退
                        page--;
                        bCanloadMore = false;
                        adapterLoadComplete();
                    } else {
                        sumStoryCount += list.size();
                        // Uses the total from this response, so a total that changes between pages
                        // moves the stop point.
                        bCanloadMore = sumStoryCount < searchResultBean.getTotal();
                        adapterLoadMore(list);
                    }
                    endFreshingView();
                }

                @Override
                public void onFailure(Call call, Exception e, int id) {
                    super.onFailure(call, e, id);
                    page--;
                    adapterLoadError();
                    endFreshingView();
                }
            });
        } else {//没有更多数据
            adapterLoadComplete();
            endFreshingView();
        }
    }

    // 刷新数据
    @Override
    public void onRefresh() {
        if (TextUtils.isEmpty(keywork.trim())) {
            endFreshingView();
            return;
        }
        // A refresh always restarts at page 1; sumStoryCount is reset only when results arrive.
        page = 1;
        HttpRequestHelper.storySearch(keywork.trim(), page + "", "10", new StringCustomCallBack<SearchResultBean>() {

            @Override
            public void onWuxiaoResponse(SearchResultBean searchResultBean, int id) {
                List list = searchResultBean != null ? searchResultBean.getList() : null;
                if (list == null || list.isEmpty()) {
                    bCanloadMore = false;
                    adapterFresh(null);
                    setHeaderViewGone();
                    // Shows the empty-state placeholder in place of the cleared list.
                    adapterEmptyWithoutTabLayout(0, "看看推荐的专辑", false, false);
                } else {
                    page = 1;
                    sumStoryCount = list.size();
                    isAlbumHasMore = searchResultBean.isAlbumHasMore();
                    bCanloadMore = sumStoryCount < searchResultBean.getTotal();
                    adapterFresh(list);
                    if (!isAlbumHasMore) {
                        setHeaderViewGone();
                    }
                }
                endFreshingView();
            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
                super.onFailure(call, e, id);
                // Rows that are already loaded stay visible on failure; the placeholder appears
                // only when nothing is loaded.
                if (adapter.getData().isEmpty()) {
                    adapterEmptyWithoutTabLayout(0, "看看推荐的专辑", false, false);
                }
                endFreshingView();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Redraws every row on return, so the rows are rebuilt from the adapter's current
            // data.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Does not start a search itself; onRefresh must be called afterwards for the new keyword to
     * take effect.
     */
    public void setKeywork(String keywork) {
        this.keywork = keywork;
        if (adapter != null) {
            adapter.setSearchType(true, this.keywork);
        }
    }
}
