/*
 * Shows a paged story list from HttpRequestHelper.navStoryBeanList with pull-to-refresh and
 * load-more, and keeps the list's playing and purchased marks current. The HomeNavItem arrives in
 * the extra written by startActivity; without it or its navid, onRefresh and onLoadMore send no
 * request. onRefresh resets page and calls requestNavListFirstPage, which replaces the list;
 * onLoadMore calls requestNavListNextPage, which appends. Both track position through page,
 * page_size and bCanloadMore from the base class. Bus events refresh the playing icon and mark
 * bought products, and popShareSheet builds a share link for a single navid.
 */
package com.ks.kaishustory.pages.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.finalteam.filedownloaderfinal.DownloaderManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.LastestStroryAdapter;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.activity.impl.RecycleViewActivityTwinklingRefresh;
import com.ks.kaishustory.bean.HomeNavItem;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.event.EXOPlayStateEvent;
import com.ks.kaishustory.event.PayOkEvent;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.KsstoryResponseListener;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.ShareUtils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class LatestAblumListActivity extends RecycleViewActivityTwinklingRefresh implements View.OnClickListener {

    /**
     * Created on the first getAdapter call and reused after that; it is null before then, hence
     * the null checks in the event handler and onDestroy.
     */
    private LastestStroryAdapter adapter;
    /**
     * Read from the "xxx" extra in initView; when null the default title is used and no list
     * request is sent.
     */
    private HomeNavItem mNav;
    private View view_share;
    /**
     * Picture of the first story of the latest first page, used as the share image; when empty a
     * bundled image is used instead.
     */
    private String mTempShareImgUrl;

    @Override
    protected BaseQuickAdapter getAdapter() {
        // Fixes the page size at 10 for both requests; a full page of 10 means more may follow.
        page_size = 10;
        if(adapter == null){
            // Built only once, together with its load-more listener and item touch listener; later
            // calls return this same instance.
            adapter = new LastestStroryAdapter(null, mNav);
            adapter.setOnLoadMoreListener(this);
            getRecyclerView().addOnItemTouchListener(adapter.innerItemListner);
            return adapter;
        }
        return adapter;
    }

    @Override
    protected int getLayoutResId() {
        return 2130968730;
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
        if(mNav != null){
            return mNav.name;
        }else{
            return "最新故事";
        }
    }

    @Override
    protected String getUmPageName() {
        return "最新故事";
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        AnalysisBehaviorPointRecoder.album_show(getTitleName());
        // mNav is set before super.initView and before onRefresh, which returns early while it is
        // null.
        this.mNav = (HomeNavItem) getIntent().getSerializableExtra("xxx");

        super.initView(savedInstanceState);
        this.view_share = findViewById(R.id.ib_right);
        if (view_share != null) {
            // The share button is hidden on this page.
            this.view_share.setVisibility(View.GONE);
        }

        BusProvider.getInstance().register(this);

        // Shows the refresh indicator, then loads the first page directly instead of waiting for a
        // pull gesture.
        showFreshingView();
        onRefresh();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the Umeng share SDK so share callbacks can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        AnalysisBehaviorPointRecoder.album_back();
        BusProvider.getInstance().unregister(this);
        // Detaches the adapter's download listener from the shared DownloaderManager; null is
        // passed when no adapter was created.
        DownloaderManager.getInstance().removeFileDownloadListener(adapter!= null?adapter.getFileDownloadListener():null);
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


    //请求列表
    @Override
    public void onLoadMore() {
        // After a short page has been seen, load-more only ends the loading footer and sends no
        // request.
        if(!bCanloadMore){
            adapterLoadComplete();
            return;
        }
        if(mNav == null ||  mNav.navid == null){
            return;
        }
        requestNavListNextPage();
    }
    @Override
    public void onRefresh() {
        // page counts pages already loaded; resetting it to 0 makes the first request ask for page
        // 1.
        this.page = 0;
        if(mNav == null || mNav.navid == null){
            return;
        }
        requestNavListFirstPage();
    }


    private void requestNavListFirstPage() {

        HttpRequestHelper.navStoryBeanList(page + 1, page_size, new KsstoryResponseListener< List<StoryBean>>() {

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
            protected void onResponse(List<StoryBean> response, boolean isCache) {
                endFreshingView();
                // A null or empty response leaves the old list, page and share image untouched.
                if (response != null && response.size() > 0) {
                    // Example: with page_size 10, seven stories back sets bCanloadMore to false,
                    // while ten leave it unchanged.
                    if (page_size > response.size()) {// 返回的数量小于分页int时，认为已经是最后一页
                        bCanloadMore = false;
                    }
                    // One page is now loaded, so the next load-more asks for page 2.
                    page = 1;
                    mTempShareImgUrl = response.get(0).pic;
                    adapterFresh(response);
                }
            }
        });
    }

    private void requestNavListNextPage() {
        HttpRequestHelper.navStoryBeanList(page + 1, page_size, new KsstoryResponseListener< List<StoryBean>>() {
            @Override
            protected void onFail(Throwable error) {
                endFreshingView();
                adapterLoadError();
            }

            @Override
            protected void onResponse(List<StoryBean> response, boolean isCache) {
                endFreshingView();
                // Only a full page advances page: with page at 2, the request asks for page 3 and
                // ten items move page to 3, while six items stop further loads but are still
                // appended below.
                if (null != response && response.size() == page_size) {
                    page = page + 1;
                } else {
                    bCanloadMore = false;
                }
                // A null response ends the footer without adding rows.
                if(response == null){
                    adapterLoadComplete();
                    return;
                }
                adapterLoadMore(response);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the list on return so play and purchase marks reflect changes made while the
        // page was hidden.
        freshPlayingIcon();
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    public static void startActivity(Context mcontext, HomeNavItem nav) {
        Intent intent = new Intent(mcontext, LatestAblumListActivity.class);
        Bundle bundle = new Bundle();
        // Same extra key that initView reads back.
        bundle.putSerializable("xxx", nav);
        intent.putExtras(bundle);
        mcontext.startActivity(intent);
    }


    protected void popShareSheet(String comefrom) {
        // Sharing is offered only for the nav whose navid is "100002"; for any other nav this
        // method does nothing.
        if (mNav != null && "100002".equals(mNav.navid)) {
            // The placeholders AAA, BBB and CCC are replaced below by the type, the navid and the
            // URL-encoded nav name.
            String shareurl = HttpRequestHelper.getH5ShareRequestUrl() + "?type=AAA&id=BBB&albumName=CCC";
            shareurl = shareurl.replace("AAA", "nav");
            shareurl = shareurl.replace("BBB", mNav.navid + "");
            String encodename = mNav.name;
            try {
                // UTF-8 is always supported, so the raw-name fallback only covers the checked
                // exception.
                encodename = URLEncoder.encode(mNav.name, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            shareurl = shareurl.replace("CCC", encodename);

            UMImage uMImage = null;
            if (TextUtils.isEmpty(mTempShareImgUrl)) {
                // Bundled image resource used when no story picture is known yet.
                uMImage = new UMImage(context, 2130838361);
            } else {
                uMImage = new UMImage(context, mTempShareImgUrl);
            }

            String shareTxtStr = mNav.name;
            ShareUtils.popShareSheetAblum(this, getTitleName(), "album", false, shareurl, shareTxtStr, "", uMImage);
        }
    }
}
