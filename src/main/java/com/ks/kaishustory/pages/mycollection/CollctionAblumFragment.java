/*
 * Shows the signed-in user's favorited albums as a paged list inside MyCollectionActivity's pager.
 * onRefresh fetches page 1 with a page size of 50. parseData caches the raw response under
 * sCacheString, sets bCanloadMore and page from the reply, and then either fills the adapter or
 * shows the empty state. onLoadMore asks for page + 1 only while bCanloadMore holds, and appends
 * the result. Event bus subscriptions live from initView to onDestroyView: they show the empty
 * state when pager item 2 has no rows, and mark a just-paid row as bought.
 */
package com.ks.kaishustory.pages.mycollection;

import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.collection.CollectionAblumRecyclerAdapter;
import com.ks.kaishustory.base.fragment.impl.AbstractLinearRecycleViewFregmengTwinkling;
import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.bean.AblumBeanData;
import com.ks.kaishustory.bean.BaseBean;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.bean.StringBean;
import com.ks.kaishustory.event.NotifyChangeEvent;
import com.ks.kaishustory.event.PayOkEvent;
import com.ks.kaishustory.request.StringBeanCallback;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.LogUtil;
import com.ks.kaishustory.utils.ToastUtil;
import com.ks.kaishustory.view.NoScrollViewPager;

import java.util.List;

import org.afinal.simplecache.ACache;
import org.greenrobot.eventbus.Subscribe;

public class CollctionAblumFragment extends AbstractLinearRecycleViewFregmengTwinkling {
    /**
     * Cache key under which every successfully parsed first-page response is stored.
     */
    private final String sCacheString = "favoriteablumList";

    /**
     * Kept from createAdapter so the event handlers can read and redraw rows.
     */
    private CollectionAblumRecyclerAdapter adapter;

    /**
     * Returns null for empty input, otherwise the parsed bean; when parsing fails or errcode is
     * nonzero, nothing on screen changes and the caller gets that bean or null.
     */
    private AblumBeanData parseData(String result, boolean useCache) {
        if (TextUtils.isEmpty(result))
            return null;
        AblumBeanData listBean = AblumBeanData.parse(result);
        if (listBean != null && listBean.errcode == 0) {
            if (useCache) {
                ACache.getACache(getContext()).put(sCacheString, result);
            }
            // A reply with no result object counts as having no favorites at all.
            if (listBean.result == null) {
                adapterEmpty(getActivity(), "\u6536\u542c\u7535\u53f0", R.drawable.ic_show_noality, "\u8fd8\u6ca1\u6709\u559c\u6b22\u7684\u4e13\u8f91\u54e6~");
                return listBean;
            }
            List<AblumBean> ablumBeanList = listBean.result.list;

            // Paging goes on only if the server says more and this page had items; for example,
            // more=true with an empty list stops paging so an empty page is not requested again
            // and again.
            if (listBean.result.more && ablumBeanList != null && ablumBeanList.size() >0)
                bCanloadMore = true;
            else
                bCanloadMore = false;

            // page follows the server's page_no, so a reply with page_no 1 makes the next
            // onLoadMore request page 2.
            page = listBean.result.page_no;

            if (ablumBeanList != null && ablumBeanList.size()>0) {
                adapterFresh(ablumBeanList);
            }
            // A non-empty list ends here; an empty list falls through so the adapter is cleared
            // before the empty view is shown.
            if (ablumBeanList != null && ablumBeanList.size() != 0)
                return listBean;

            adapterFresh(null);
            adapterEmpty(getActivity(), "\u6536\u542c\u7535\u53f0", R.drawable.ic_show_noality, "\u8fd8\u6ca1\u6709\u559c\u6b22\u7684\u4e13\u8f91\u54e6~");
        }
        return listBean;
    }


    @Override
    protected void initView(View view) {
        super.initView(view);

        // setRetainInstance keeps this fragment instance, with its adapter and paging fields,
        // across configuration changes.
        setRetainInstance(true);
        BusProvider.getInstance().register(this);
        // Pull-to-refresh is off, so reloads come only from onRefresh calls in code.
        refreshLayout.setEnableRefresh(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads when the tab becomes visible with its view created, but only until onRefresh has
        // set bfresh, so returning to the tab does not reload.
        if (isVisibleToUser && isCreated() && !bfresh) {
            LogUtil.e("haha","ablum setUserVisibleHint");
            onRefresh();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onEventNotifyData(NotifyChangeEvent event) {
        MyCollectionActivity activity = (MyCollectionActivity) getActivity();
        if (activity == null || activity.isFinishing())
            return;
        NoScrollViewPager vp = activity.getVp();
        if (vp == null)
            return;
        if (vp.getCurrentItem() == 2) {
            if (adapter == null || adapter.getData() == null || adapter.getData().size() == 0) {
                endFreshingView();
                adapterEmpty(getActivity(), "\u6536\u542c\u7535\u53f0", R.drawable.ic_show_noality, "\u8fd8\u6ca1\u6709\u559c\u6b22\u7684\u4e13\u8f91\u54e6~");
            }
        }
    }

    @Subscribe
    public void onEventpayOk(PayOkEvent event) {
        if (adapter != null) {
            // The adapter records the row whose purchase was started; a negative or out-of-range
            // value means there is nothing to update.
            int getmPayForPosition = adapter.getmPayForPosition();
            List<AblumBean> listdata = adapter.getData();
            // Guards an empty list and a position outside the list size.
            if (listdata == null || getmPayForPosition < 0 || getmPayForPosition >= listdata.size()) {
                return;
            }
            CommonProductsBean bean = listdata.get(getmPayForPosition).getProduct();
            if (bean != null) {
                // Marks the product bought in memory and redraws only that row, with no server
                // reload.
                bean.setAlreadybuy(1);
                adapter.notifyItemChanged(getmPayForPosition);
            }
        }
    }

    @Override
    public void onLoadMore() {
        // With no further pages, the adapter is told loading is complete so its load-more footer
        // stops.
        if (!bCanloadMore){
            adapterLoadComplete();
            return;
        }
        HttpRequestHelper.favoriteablumList(page + 1, page_size, new StringBeanCallback() {
            @Override
            public void onResponse(BaseBean baseBean) {
                // Both the transport errcode and the parsed errcode must be 0; either failure
                // shows the load error. Unlike a refresh, appended pages are not cached.
                if (baseBean.getErrcode() == 0) {
                    StringBean s = (StringBean) baseBean.clone();
                    AblumBeanData listBean = AblumBeanData.parse(s.str);
                    if (listBean != null && listBean.errcode == 0 && listBean.result != null) {
                        List<AblumBean> ablumBeanList = listBean.result.list;
                        bCanloadMore = listBean.result.more && ablumBeanList != null && ablumBeanList.size() > 0;
                        page = listBean.result.page_no;
                        adapterLoadMore(ablumBeanList);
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
        adapter = new CollectionAblumRecyclerAdapter();
        // This fragment is the load-more listener, so scrolling to the end calls onLoadMore above.
        adapter.setOnLoadMoreListener(this);
        getRecyclerView().addOnItemTouchListener(adapter.innerItemListner);
        return adapter;
    }

    @Override
    protected String getTitleStr() {
        return "";
    }

    @Override
    protected String getUmengPageName() {
        return "\u6536\u85cf\u7684\u4e13\u8f91";
    }

    @Override
    public void onRefresh() {
        // bfresh is set on the first refresh only, so the refreshing view is shown once and
        // setUserVisibleHint stops triggering loads.
        if (!bfresh) {
            bfresh = true;
            showFreshingView();
        }

        // Resets paging to the first page: with page 0 the request asks for page 1, with 50 items.
        page = 0;
        page_size = 50;

        HttpRequestHelper.favoriteablumList(page + 1, page_size, new StringBeanCallback() {
            @Override
            public void onResponse(BaseBean baseBean) {
                // The refreshing view ends before the branch, so it stops on success and on error
                // alike.
                endFreshingView();
                if (baseBean.getErrcode() == 0) {
                    StringBean s = (StringBean) baseBean.clone();
                    // true makes parseData store the raw response in the cache.
                    parseData(s.str, true);
                }else{
                    ToastUtil.showMessage(baseBean.getErrmsg());
                    adapterLoadError();
                }
            }
        });
    }
}
