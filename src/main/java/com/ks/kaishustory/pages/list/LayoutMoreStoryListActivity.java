/*
 * Shows a paged list of stories and albums for one layout id, with pull-to-refresh, load-more, and
 * marks for playing and purchased items. startActivity packs the layout id, title and layout type
 * as extras; initView reads them, finishes at once for a non-positive id, then registers with
 * BusProvider and loads the first page. onRefresh resets page and tagRecommandStoryAndAblumList
 * replaces the list, while onLoadMore appends the following pages; both use page, page_size and
 * bCanloadMore from the base class. Bus events refresh the playing icon and the bought state of
 * products, and onPause and onResume record leaving and showing the page.
 */
package com.ks.kaishustory.pages.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.MoreAblumListAdapter;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.activity.impl.RecycleViewActivityTwinklingRefresh;
import com.ks.kaishustory.bean.LayoutRelationList;
import com.ks.kaishustory.event.EXOPlayStateEvent;
import com.ks.kaishustory.event.PayOkEvent;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.KsstoryResponseListener;
import com.ks.kaishustory.utils.BusProvider;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class LayoutMoreStoryListActivity extends RecycleViewActivityTwinklingRefresh{

    /**
     * Created on the first getAdapter call and reused afterwards, so it can be null in the event
     * handler before that.
     */
    private MoreAblumListAdapter adapter;
    /**
     * Must be positive; initView finishes otherwise, and onRefresh sends no request.
     */
    private int layoutid;
    /**
     * Passed unchanged with every list request alongside layoutid.
     */
    private String layouttype;
    private View view_share;
    /**
     * Page title; initView replaces a null or empty value with a default.
     */
    private String layoutString;
    private int sumStoryCount;

    @Override
    protected BaseQuickAdapter getAdapter() {
        if(adapter == null){
            adapter = new MoreAblumListAdapter();
            adapter.setOnLoadMoreListener(this);
            // Registered only once, together with the load-more listener, because the adapter is
            // reused on later calls.
            getRecyclerView().addOnItemTouchListener(adapter.innerItemListner);
            return adapter;
        }
        return adapter;
    }

    @Override
    protected int getLayoutResId() {
        return 2130968726;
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
    protected String getTitleName() {
        if(layoutString != null){
            return layoutString;
        }
        return "故事列表";
    }

    @Override
    protected String getUmPageName() {
        return "专辑展示内容页";
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The cast unboxes the extra that startActivity stores as an int.
        this.layoutid = (int) getIntent().getSerializableExtra("layoutid");
        this.layoutString = (String) getIntent().getSerializableExtra("layoutString");
        layouttype = (String) getIntent().getSerializableExtra("layouttype");
        // A non-positive id closes the page before any further setup or request.
        if (layoutid <= 0) {
            finish();
            return;
        }
        if(TextUtils.isEmpty(layoutString)){
            layoutString = "故事列表";
        }
        super.initView(savedInstanceState);
        BusProvider.getInstance().register(this);
        this.view_share = findViewById(R.id.ib_right);
        if (view_share != null) {
            this.view_share.setVisibility(View.GONE);
        }
        // Shows the refresh indicator, then loads the first page directly instead of waiting for a
        // pull gesture.
        showFreshingView();
        onRefresh();

    }

    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEventPlayState(EXOPlayStateEvent event){
        freshPlayingIcon();
    }

    @Subscribe
    public void onEventpayOk(PayOkEvent event){
        List<String> productids = event.productids;
        // Missing or empty product ids mean there is nothing to mark as bought.
        if(productids == null || productids.size() == 0){
            return;
        }
        if(adapter != null){
            adapter.notifyItemChangeBuyed(productids);
        }
    }

    private boolean isStoryEmpty;
    private boolean isAlbumHasMore;


    @Override
    public void onLoadMore() {
        // When isStoryEmpty is true no request is sent: an empty-more view is added if
        // isAlbumHasMore is also true, and loading just ends otherwise.
        if(isStoryEmpty && isAlbumHasMore){
            adapterLoadEmptyMoreView();
            adapterLoadComplete();
            return;
        }else if(isStoryEmpty && !isAlbumHasMore){
            adapterLoadComplete();
            return;
        }
        // After a short page, further load-more calls close the footer and the refresh view
        // without a request.
        if(!bCanloadMore){
            adapterLoadComplete();
            endFreshingView();
            return;
        }

        HttpRequestHelper.layoutStoryAndAblumList(layoutid, layouttype, page + 1, page_size, new KsstoryResponseListener<LayoutRelationList>() {
            @Override
            protected void onFail(Throwable error) {
                endFreshingView();
                adapterLoadError();
            }

            @Override
            protected void onResponse(LayoutRelationList response, boolean isCache) {
                endFreshingView();
                // Only a full page advances page: with page at 2, the request asks for page 3 and
                // a full reply sets page to 3, while a shorter one clears bCanloadMore but its
                // items are still appended.
                if (null != response && response.layout_relation_list != null && response.layout_relation_list.size() == page_size) {
                    page = page + 1;
                } else {
                    bCanloadMore = false;
                }
                // A null response or list ends the footer without adding rows.
                if(response == null || response.layout_relation_list == null){
                    adapterLoadComplete();
                    return;
                }
                adapterLoadMore(response.layout_relation_list);
            }
        });
    }
    @Override
    public void onRefresh() {
        // Resetting to 0 makes the first request ask for page 1.
        this.page = 0;
        if (layoutid <= 0) {
            endFreshingView();
            return;
        }
        tagRecommandStoryAndAblumList();
    }

    private void tagRecommandStoryAndAblumList() {
        HttpRequestHelper.layoutStoryAndAblumList(layoutid, layouttype, page + 1, page_size, new KsstoryResponseListener<LayoutRelationList>() {
            @Override
            protected void onFail(Throwable error) {
                endFreshingView();
                adapterNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRefresh();
                    }
                });
            }

            @Override
            protected void onResponse(LayoutRelationList response, boolean isCache) {
                endFreshingView();
                // A null response or list keeps the current rows and page.
                if(response != null && response.layout_relation_list != null){
                    // Example: with page_size 10, a reply of four items marks this as the last
                    // page.
                    if (page_size > response.layout_relation_list.size()) {//返回的数量小于分页int时，认为已经是最后一页
                        bCanloadMore = false;
                    }
                    // One page is now loaded, so the next load-more asks for page 2.
                    page = 1;
                    adapterFresh(response.layout_relation_list);
                }
            }
        });
    }

    private TextView tv_sum_story_count;
    private void setSumStoryCount(int sumStoryCount) {
        // Shows the header with the total; for example 25 gives the text 共25个故事. Nothing happens
        // while headervvv is null.
        if(headervvv != null){
            headervvv.setVisibility(View.VISIBLE);
            tv_sum_story_count.setText("共" + sumStoryCount +"个故事");
        }
    }

    /**
     * 隐藏头部
     */
    private void setHeaderViewGone() {
        if(headervvv != null){
            headervvv.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the three extras that initView reads back.
     */
    public static void startActivity(Context context, int layoutid, String layoutString,String layouttype) {
        Intent intent = new Intent(context, LayoutMoreStoryListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("layoutid", layoutid);
        bundle.putSerializable("layoutString", layoutString);
        bundle.putSerializable("layouttype", layouttype);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onPause() {
        // tag_back is recorded on every pause, not only when the page closes.
        AnalysisBehaviorPointRecoder.tag_back();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // album_show is recorded on each resume, so returning from another page counts as a new
        // showing.
        AnalysisBehaviorPointRecoder.album_show(getTitleName());
        freshPlayingIcon();
        if(adapter != null){
            // Redraws the list so play and purchase marks reflect changes made while the page was
            // hidden.
            adapter.notifyDataSetChanged();
        }
    }
}
