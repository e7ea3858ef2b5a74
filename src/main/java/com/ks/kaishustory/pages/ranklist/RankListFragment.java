/*
 * Shows one ranking list of stories, with the rank number on each row, loading pages from the
 * server through pull-to-refresh and load-more. rankType must be set before the view is built,
 * since it chooses both the page name and the list requested. Refresh resets the page counter, and
 * requestRank asks for the next page, replacing the list on refresh and appending on load-more. A
 * failed refresh shows a retry view; a failed load-more shows a load error.
 */
package com.ks.kaishustory.pages.ranklist;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.LastestStroryAdapter;
import com.ks.kaishustory.base.fragment.impl.AbstractLinearRecycleViewFregmengTwinkling;
import com.ks.kaishustory.bean.HomeNavItem;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.request.Events;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.HttpUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 排行榜的一个页签：0 热播榜，1 VIP榜；行前显示名次，点一行从这个故事开始播放榜单
 */
public class RankListFragment extends AbstractLinearRecycleViewFregmengTwinkling<StoryBean> {

    /**
     * 0 selects the hot list; any other value is treated as the VIP list.
     */
    private int rankType;
    private LastestStroryAdapter adapter;

    public void setRankType(int rankType) {
        this.rankType = rankType;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recycleview_tag_albumlist;
    }

    @Override
    protected String getUmengPageName() {
        return rankType == 0 ? "热播榜" : "VIP榜";
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        HomeNavItem nav = new HomeNavItem();
        // The adapter's nav item carries the list's page name.
        nav.name = getUmengPageName();
        adapter = new LastestStroryAdapter(null, nav) {
            @Override
            protected void convert(BaseViewHolder helper, StoryBean item) {
                super.convert(helper, item);
                TextView rank = helper.getView(R.id.tv_count);
                rank.setVisibility(View.VISIBLE);
                // The rank is 1-based and skips header rows: with one header, the first story at
                // layout position 1 shows 1.
                rank.setText(String.valueOf(helper.getLayoutPosition() - getHeaderLayoutCount() + 1));
            }
        };
        adapter.setOnLoadMoreListener(this);
        // The adapter's own item touch listener is attached so that its row taps are handled.
        getRecyclerView().addOnItemTouchListener(adapter.innerItemListner);
        return adapter;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Shows the refresh indicator and loads the first page as soon as the view exists.
        showFreshingView();
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // page counts the pages already loaded; 0 makes the request ask for page 1.
        page = 0;
        requestRank(true);
    }

    @Override
    public void onLoadMore() {
        // When the last response said there is no next page, the load-more indicator is closed
        // without a request.
        if (!bCanloadMore) {
            adapterLoadComplete();
            return;
        }
        requestRank(false);
    }

    @Override
    protected void onEmptyViewClick() {
        onRefresh();
    }

    private void requestRank(final boolean fresh) {
        // Requests page + 1 with the base class's page size.
        HttpRequestHelper.getRankList(rankType, page + 1, page_size, new Events.OnRecommendStoryAlbumListEventCallBack() {
            @Override
            public void onEventCompleted(HashMap<String, Object> result) {
                endFreshingView();
                // The next-page flag and the counter change only on success, so a failed load-more
                // asks for the same page again.
                bCanloadMore = HttpUtils.getHasNextPage(result);
                page = page + 1;
                List<StoryBean> list = (List<StoryBean>) result.get(HttpUtils.MODEL_LIST);
                if (!fresh) {
                    adapterLoadMore(list);
                } else if (list == null || list.isEmpty()) {
                    // An empty first page shows an empty view instead of a blank list.
                    adapterEmptyWithoutTabLayout(R.drawable.empty_icon, "榜单暂无故事", true, false);
                } else {
                    adapterFresh(list);
                }
            }

            @Override
            public void onEventFailure(String code, String msg) {
                endFreshingView();
                if (fresh) {
                    // Tapping the retry view calls onEmptyViewClick, which refreshes.
                    adapterEmptyWithoutTabLayout(R.drawable.no_net, "网络不给力，点击重试", false, true);
                } else {
                    adapterLoadError();
                }
            }
        });
    }
}
