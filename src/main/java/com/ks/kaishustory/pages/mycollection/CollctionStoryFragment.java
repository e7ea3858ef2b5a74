/*
 * Shows the user's favorited stories as a paged list, with a play-all row that is visible only
 * while stories are listed. Loading starts at once in initView: onRefresh fetches page 1 with 50
 * items, and parseData caches the reply, sets bCanloadMore and page, and fills the adapter or
 * shows the empty state. onLoadMore appends page + 1 while bCanloadMore holds. Event bus
 * subscriptions reload the first page on NotifyStoryPlayingBean events and on PayOkEvent events
 * that carry product ids, and show the empty state when pager item 0 has no rows. onDestroyView
 * also removes the adapter's download listener from DownloaderManager.
 */
package com.ks.kaishustory.pages.mycollection;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.finalteam.filedownloaderfinal.DownloaderManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.collection.CollectionStoryRecyclerAdapter;
import com.ks.kaishustory.base.fragment.impl.AbstractLinearRecycleViewFregmengTwinkling;
import com.ks.kaishustory.bean.BaseBean;
import com.ks.kaishustory.bean.NotifyStoryPlayingBean;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.bean.StoryBeanData;
import com.ks.kaishustory.bean.StringBean;
import com.ks.kaishustory.event.NotifyChangeEvent;
import com.ks.kaishustory.event.PayOkEvent;
import com.ks.kaishustory.manager.PlayListManager;
import com.ks.kaishustory.request.StringBeanCallback;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.ToastUtil;
import com.ks.kaishustory.view.NoScrollViewPager;

import java.util.List;

import org.afinal.simplecache.ACache;
import org.greenrobot.eventbus.Subscribe;

public class CollctionStoryFragment extends AbstractLinearRecycleViewFregmengTwinkling<StoryBean> {
    /**
     * Cache key for the raw first-page response stored by parseData.
     */
    private final String sCacheString = "userFlavorStoryBeanList";

    private ImageView mIvDownLoad;
    /**
     * Play-all row, looked up in initView and hidden whenever the list is empty.
     */
    private RelativeLayout mCollectPlayAllLayout;
    /**
     * Kept from createAdapter; the play-all click, event handlers and onDestroyView all read it.
     */
    private CollectionStoryRecyclerAdapter adapter;

    /**
     * Returns null on empty input. A failed parse or nonzero errcode toasts the raw response and
     * leaves the list unchanged.
     */
    private StoryBeanData parseData(String result, boolean useCache) {
        if (TextUtils.isEmpty(result))
            return null;
        StoryBeanData listBean = StoryBeanData.parse(result);

        if (listBean != null && listBean.errcode == 0) {

            if (useCache) {
                // Cache write errors are caught and printed, so a cache failure still lets the
                // list update below.
                try {
                    ACache.getACache(getContext()).put(sCacheString, result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (listBean.result != null) {
                List<StoryBean> storyBeanList = listBean.result.list;

                // Paging continues only when the server says more and the page is non-empty;
                // more=true with zero items stops paging.
                if (listBean.result.more && storyBeanList != null && storyBeanList.size() > 0){
                    bCanloadMore = true;
                } else {
                    bCanloadMore = false;
                }

                // The next onLoadMore requests page_no + 1; for example, page_no 1 leads to a
                // request for page 2.
                page = listBean.result.page_no;

                if (storyBeanList != null && storyBeanList.size() > 0) {
                    adapterFresh(storyBeanList);
                    // The null checks let parseData run even before initView has found the layout.
                    if(mCollectPlayAllLayout != null){
                        mCollectPlayAllLayout.setVisibility(View.VISIBLE);
                    }
                }
                // An empty list clears old rows, shows the empty view and hides play-all, so
                // play-all never runs on an empty list.
                if (storyBeanList == null || storyBeanList.size() == 0) {
                    adapterFresh(null);
                    adapterEmpty(getActivity(), "\u6536\u542c\u7535\u53f0", R.drawable.ic_show_noality,"\u8fd8\u6ca1\u6709\u559c\u6b22\u7684\u6545\u4e8b\u54e6~");
                    if(mCollectPlayAllLayout != null){
                        mCollectPlayAllLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                // A missing result object is treated as no favorites and hides play-all.
                adapterEmpty(getActivity(), "\u6536\u542c\u7535\u53f0", R.drawable.ic_show_noality,"\u8fd8\u6ca1\u6709\u559c\u6b22\u7684\u6545\u4e8b\u54e6~");
                if(mCollectPlayAllLayout != null){
                    mCollectPlayAllLayout.setVisibility(View.GONE);
                }
            }
        } else {
            ToastUtil.showMessage(result);
        }
        return listBean;
    }


    @Override
    protected void initView(View view) {
        super.initView(view);

        // setRetainInstance keeps the instance and its paging state across configuration changes.
        setRetainInstance(true);
        BusProvider.getInstance().register(this);
        // Pull-to-refresh is off; reloads come from onRefresh, which initView and the event
        // handlers call.
        refreshLayout.setEnableRefresh(false);
        mCollectPlayAllLayout = (RelativeLayout) view.findViewById(R.id.collect_play_all_layout);
        mIvDownLoad = (ImageView) view.findViewById(R.id.ivPlayerDownload);
        mIvDownLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        view.findViewById(R.id.play_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the rows from the adapter at click time, so play-all uses every page
                // loaded so far.
                List<StoryBean> listdata = adapter.getData();
                if (listdata == null || listdata.size() == 0) {
                    Toast.makeText(getActivity(), "当前没有数据", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Starts a new playlist at the first story, with all loaded stories and the
                // favorites source tag.
                PlayListManager.getInstance().newPlayList(getActivity(), listdata.get(0), listdata, HttpRequestHelper.MODEL_FAVORESTORY);
            }
        });

        // Unlike the other collection tabs, this one loads as soon as its view is built instead of
        // waiting for visibility.
        showFreshingView();
        onRefresh();
    }

    @Override
    public void onDestroyView() {
        // Unregisters from the bus and removes the adapter's download listener before the view is
        // torn down; null is passed when no adapter was created.
        BusProvider.getInstance().unregister(this);
        DownloaderManager.getInstance().removeFileDownloadListener(adapter != null ? adapter.getFileDownloadListener() : null);

        super.onDestroyView();
    }

    @Override
    protected String getUmengPageName() {
        return "\u6536\u85cf\u7684\u6545\u4e8b";
    }

    @Subscribe
    public void onEventNotifyData(NotifyChangeEvent event) {
        MyCollectionActivity activity = (MyCollectionActivity) getActivity();
        if (activity == null || activity.isFinishing())
            return;
        NoScrollViewPager vp = activity.getVp();
        if (vp == null)
            return;

        // Acts only while the pager shows item 0, hiding play-all along with showing the empty
        // view.
        if (vp.getCurrentItem() == 0) {
            if (adapter == null || adapter.getData() == null || adapter.getData().size() == 0) {
                mCollectPlayAllLayout.setVisibility(View.GONE);
                endFreshingView();
                adapterEmpty(getActivity(), "\u6536\u542c\u7535\u53f0", R.drawable.ic_show_noality, "\u8fd8\u6ca1\u6709\u559c\u6b22\u7684\u6545\u4e8b\u54e6~");
            }
        }
    }

    @Subscribe
    public void onEventFavourChange(NotifyStoryPlayingBean storyPlayingBean) {
        // Any playing-story notice reloads the whole first page, which drops any appended pages.
        onRefresh();
    }

    @Subscribe
    public void onEventpayOk(PayOkEvent event) {
        if(event == null)
            return;
        List<String> productids = event.productids;
        // Reloads only for payments that name at least one product; a null event or an empty id
        // list is ignored.
        if(productids == null || productids.size() == 0)
            return;
        onRefresh();
    }

    @Override
    public void onLoadMore() {
        // With no more pages, the footer is told loading is complete and no request is sent.
        if (!bCanloadMore){
            adapterLoadComplete();
            return;
        }
        HttpRequestHelper.userFlavorStoryBeanList(getContext(), page + 1, page_size, new StringBeanCallback() {
            @Override
            public void onResponse(BaseBean baseBean) {
                // Both the transport errcode and the parsed errcode must be 0 with a result
                // present; otherwise the footer shows a load error. Appended pages are not cached.
                if (baseBean.getErrcode() == 0) {
                    StringBean s = (StringBean) baseBean.clone();
                    StoryBeanData listBean = StoryBeanData.parse(s.str);
                    if (listBean != null && listBean.errcode == 0 && listBean.result != null) {
                        List<StoryBean> storyBeanList = listBean.result.list;
                        bCanloadMore = listBean.result.more && storyBeanList != null && storyBeanList.size() > 0;
                        page = listBean.result.page_no;
                        adapterLoadMore(storyBeanList);
                    } else {
                        adapterLoadError();
                    }
                }else{
                    adapterLoadError();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragments_story;
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        adapter = new CollectionStoryRecyclerAdapter();
        // Registers this fragment as the load-more listener, so reaching the list end calls
        // onLoadMore.
        adapter.setOnLoadMoreListener(this);
        getRecyclerView().addOnItemTouchListener(adapter.innerItemListner);
        return adapter;
    }

    @Override
    public void onRefresh() {

        // Resets paging so the request below asks for page 1 with 50 items.
        page_size = 50;
        page = 0;

        HttpRequestHelper.userFlavorStoryBeanList(getContext(), page + 1, page_size, new StringBeanCallback() {
            @Override
            public void onResponse(BaseBean baseBean) {
                // The refreshing view ends before the result is checked, so it stops on both
                // branches.
                endFreshingView();
                if (baseBean.getErrcode() == 0) {
                    StringBean s = (StringBean) baseBean.clone();
                    parseData(s.str, true);
                }else{
                    adapterLoadError();
                }

            }
        });
    }

    @Override
    protected String getTitleStr() {
        return "";
    }
}
