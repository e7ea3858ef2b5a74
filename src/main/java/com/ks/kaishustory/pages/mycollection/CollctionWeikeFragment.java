/*
 * Shows the user's liked weike items as a paged list. onRefresh loads page 1 with 50 items per
 * page through HttpRequestHelper.userFlavorMmwkList, and parseData fills the list, caches a fresh
 * response and shows or hides the play-all bar. onLoadMore appends later pages. The page and
 * bCanloadMore fields are shared by both paths and carry the paging position between calls.
 * Reloads also come from bus events and from the tab becoming visible, and the download and
 * play-all buttons pass the adapter's current items to the host activity, which the casts require
 * to be MyCollectionActivity.
 */
package com.ks.kaishustory.pages.mycollection;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.finalteam.filedownloaderfinal.AliyunDownListener;
import cn.finalteam.filedownloaderfinal.DownloaderManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.collection.CollectionWeikeRecyclerAdapter;
import com.ks.kaishustory.base.fragment.impl.AbstractLinearRecycleViewFregmengTwinkling;
import com.ks.kaishustory.bean.NotifyStoryPlayingBean;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.bean.StoryBeanData;
import com.ks.kaishustory.event.NotifyChangeEvent;
import com.ks.kaishustory.event.PayOkEvent;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.LogUtil;
import com.ks.kaishustory.utils.ToastUtil;
import com.ks.kaishustory.view.NoScrollViewPager;

import java.util.List;

import org.afinal.simplecache.ACache;
import org.greenrobot.eventbus.Subscribe;

public class CollctionWeikeFragment extends AbstractLinearRecycleViewFregmengTwinkling<StoryBean> {

    /**
     * Key under which parseData stores a freshly fetched response string in ACache.
     */
    private final String sCacheString = "userFlavorMmwkList";

    /**
     * Returns the parsed bean, or null when the input is empty, in which case the list is left
     * untouched. Take errcode 0 with a result holding more=true, page_no=1 and 50 items:
     * bCanloadMore becomes true and page becomes 1, so the next onLoadMore asks for page 2. An
     * empty list or a missing result switches to the empty state and hides the play-all bar. Any
     * other errcode, or text that fails to parse, is shown as a toast of the raw string.
     */
    private StoryBeanData parseData(String cacheOrNewData, boolean isNew) {
        StoryBeanData storyBeanData = null;
        if (!TextUtils.isEmpty(cacheOrNewData)) {
            storyBeanData = StoryBeanData.parse(cacheOrNewData);
            if (storyBeanData != null && storyBeanData.errcode == 0) {
                // Only network data is written to the cache; data that came from the cache is not
                // stored again.
                if (isNew) {
                    ACache.getACache(getContext()).put(sCacheString, cacheOrNewData);
                }
                if (storyBeanData.result != null) {
                    List<StoryBean> list  = storyBeanData.result.list;
                    // A page that reports more=true but carries no items still ends further
                    // loading.
                    bCanloadMore = storyBeanData.result.more && list != null && list.size() > 0;
                    page = storyBeanData.result.page_no;
                    if (list != null && list.size() > 0) {
                        adapterFresh(list);
                        // The bar is null until initView has run.
                        if (mCollectPlayAllLayout != null) {
                            mCollectPlayAllLayout.setVisibility(View.VISIBLE);
                        }
                    }else if (list == null || list.size() == 0) {
                        adapterFresh(null);
                        adapterEmpty(R.drawable.icon_default,"还没有喜欢的微课哦~",true, true, false);
                        if (mCollectPlayAllLayout != null) {
                            mCollectPlayAllLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    adapterEmpty(R.drawable.icon_default,"还没有喜欢的微课哦~",true, true, false);
                    if (mCollectPlayAllLayout != null) {
                        mCollectPlayAllLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                ToastUtil.showMessage(cacheOrNewData);
            }
        }
        return storyBeanData;
    }

    /**
     * Bottom bar holding the play-all and download controls, shown only while the list has items.
     */
    private RelativeLayout mCollectPlayAllLayout;
    private ImageView mIvDownLoad;

    @Override
    protected String getTitleStr() {
        return "";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.collection_weike_fragment;
    }

    @Override
    protected void initView(View root) {
        super.initView(root);
        setRetainInstance(true);
        // Paired with the unregister in onDestroyView, so the subscriber methods only run while
        // the view exists.
        BusProvider.getInstance().register(this);
        mCollectPlayAllLayout = (RelativeLayout)root.findViewById(R.id.collect_play_all_layout);
        mIvDownLoad = (ImageView) root.findViewById(R.id.iv_download);
        // Pull-to-refresh is switched off, so reloads come only from onRefresh calls made in code.
        refreshLayout.setEnableRefresh(false);
        mIvDownLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MyCollectionActivity)getActivity()).downloadAllStep1(adapter.getData());
            }
        });

        root.findViewById(R.id.play_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MyCollectionActivity)getActivity()).playAll(adapter.getData());
            }
        });
    }

    @Override
    protected String getUmengPageName() {
        return "收藏的微课";
    }

    /**
     * Kept as a field because the button handlers, the bus handlers and onDestroyView read its
     * data or its download listener.
     */
    private CollectionWeikeRecyclerAdapter adapter;
    @Override
    protected BaseQuickAdapter createAdapter() {
        adapter = new CollectionWeikeRecyclerAdapter();
        // This fragment's onLoadMore supplies the later pages.
        adapter.setOnLoadMoreListener(this);
        //条目的内部控件点击事件，这这里
        getRecyclerView().addOnItemTouchListener(adapter.innerItemListner);
        return adapter;
    }


    @Override
    public void onDestroyView() {
        BusProvider.getInstance().unregister(this);
        // Detaches the adapter's download listener from the shared DownloaderManager, passing null
        // when createAdapter never ran.
        DownloaderManager.getInstance().removeFileDownloadListener(adapter != null?adapter.getFileDownloadListener():null);
        super.onDestroyView();
    }

    @Subscribe
    public void onEventFavourChange(NotifyStoryPlayingBean playingBean) {
        // Any NotifyStoryPlayingBean event reloads from page 1, whatever it contains.
        onRefresh();
    }

    @Subscribe
    public void onEventNotifyData(NotifyChangeEvent event) {
        MyCollectionActivity activity = (MyCollectionActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            NoScrollViewPager vp = activity.getVp();
            // Index 3 is the position at which MyCollectionActivity adds this fragment, so the
            // empty state is forced only while this tab is showing and holds no items.
            if (vp != null && vp.getCurrentItem() == 3 && (adapter.getData() == null || adapter.getData().size() == 0)) {
                mCollectPlayAllLayout.setVisibility(View.GONE);
                endFreshingView();
                adapterEmpty(R.drawable.icon_default,"还没有喜欢的微课哦~",true, true, false);
            }
        }
    }

    @Subscribe
    public void onEventpayOk(PayOkEvent event) {
        if (event != null){
            // Reloads only when the payment event names at least one product.
            if (event.productids!=null&&event.productids.size()!=0){
                onRefresh();
            }
        }
    }

    @Override
    public void onLoadMore() {
        // When the last page reported no more items, the footer is closed without sending a
        // request.
        if (!bCanloadMore) {
            adapterLoadComplete();
            return;
        }
        // Asks for the page after the last one loaded, using the current page_size.
        HttpRequestHelper.userFlavorMmwkList(getContext(), page + 1, page_size, new HttpRequestHelper.RequestCallBack() {
            @Override
            public void onSuccess(String cacheOrNewData, boolean isNew) {
                StoryBeanData storyBeanData = StoryBeanData.parse(cacheOrNewData);
                // A failed parse, a nonzero errcode or a missing result is handled like a network
                // error, and page and bCanloadMore stay unchanged, so a retry asks for the same
                // page.
                if (storyBeanData == null || storyBeanData.errcode != 0 || storyBeanData.result == null) {
                    adapterLoadError();
                    return;
                }
                List<StoryBean> list = storyBeanData.result.list;
                bCanloadMore = storyBeanData.result.more && list != null && list.size() > 0;
                page = storyBeanData.result.page_no;
                adapterLoadMore(list);
            }

            @Override
            public void onError(CallException e) {
                adapterLoadError();
            }

            @Override
            public void onCancel() {
                adapterLoadError();
            }
        });
    }

    @Override
    public void onRefresh() {
        // The refreshing indicator is shown only when bfresh does not already mark a refresh.
        if(!bfresh) {
            bfresh = true;
            showFreshingView();
        }
        // Resets paging so that page + 1 requests page 1 with 50 items.
        page = 0;
        page_size = 50;
        HttpRequestHelper.userFlavorMmwkList(getContext(), page + 1, page_size, new HttpRequestHelper.RequestCallBack() {
            @Override
            public void onSuccess(String cacheOrNewData, boolean isNew) {
                // A null context means the fragment is no longer attached, so the response is
                // dropped instead of touching its views.
                if (getContext() == null) {
                    return;
                }
                endFreshingView();
                parseData(cacheOrNewData, isNew);
            }

            @Override
            public void onError(CallException e) {
                if (getContext() == null) {
                    return;
                }
                endFreshingView();
                adapterLoadError();
            }

            @Override
            public void onCancel() {
                if (getContext() == null) {
                    return;
                }
                endFreshingView();
                adapterLoadError();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads when the tab becomes visible, but only once the view exists and while bfresh marks
        // no refresh.
        if(isVisibleToUser && isCreated() && !bfresh) {
            LogUtil.e("haha", "weike setUserVisibleHint");
            onRefresh();
        }
    }
}
