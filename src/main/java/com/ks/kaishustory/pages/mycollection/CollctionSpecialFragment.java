/*
 * Shows the user's favorited topics as a paged list of SpecialDetailsData in
 * MyCollectionActivity's pager. onRefresh requests page 1 with a page size of 50, and parseData
 * caches the raw reply, sets bCanloadMore and page, and fills the adapter or shows the empty
 * state. onLoadMore appends page + 1 while bCanloadMore holds. An event bus subscription,
 * registered in initView and dropped in onDestroyView, shows the empty state when pager item 1 has
 * no rows.
 */
package com.ks.kaishustory.pages.mycollection;

import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.kaishustory.R;
import com.ks.kaishustory.SpecialBeanData;
import com.ks.kaishustory.adapter.collection.CollectionSpecialRecyclerAdapter;
import com.ks.kaishustory.base.fragment.impl.AbstractLinearRecycleViewFregmengTwinkling;
import com.ks.kaishustory.bean.BaseBean;
import com.ks.kaishustory.bean.SpecialDetailsData;
import com.ks.kaishustory.bean.StringBean;
import com.ks.kaishustory.event.NotifyChangeEvent;
import com.ks.kaishustory.request.StringBeanCallback;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.ToastUtil;
import com.ks.kaishustory.view.NoScrollViewPager;

import java.util.List;

import org.afinal.simplecache.ACache;
import org.greenrobot.eventbus.Subscribe;

public class CollctionSpecialFragment extends AbstractLinearRecycleViewFregmengTwinkling<SpecialDetailsData> {

    /**
     * Cache key for the raw first-page response written by parseData.
     */
    private final String sCacheString = "userFlavorSpecailBeanList";

    /**
     * Kept from createAdapter so onEventNotifyData can check whether any rows are loaded.
     */
    private CollectionSpecialRecyclerAdapter adapter;

    /**
     * Returns null on empty input. If parsing fails or errcode is nonzero, the raw response text
     * is shown as a toast and the list is left as it was.
     */
    private SpecialBeanData parseData(String result, boolean useCache) {
        if (TextUtils.isEmpty(result))
            return null;
        SpecialBeanData listBean = SpecialBeanData.parse(result);

        if (listBean != null && listBean.errcode == 0) {

            if (useCache) {
                ACache.getACache(getContext()).put(sCacheString, result);
            }
            // A missing result object is shown as the empty state without touching paging.
            if (listBean.result == null) {
                adapterEmpty(R.drawable.ic_show_noality, "\u8fd8\u6ca1\u6709\u559c\u6b22\u7684\u4e13\u9898\u54e6~", true, true, true);
                return listBean;
            }
            List<SpecialDetailsData> tWSpecailBeanList = listBean.result.list;

            // Paging continues only when the server reports more and this page is non-empty; for
            // example, more=true with zero items sets bCanloadMore false.
            if (listBean.result.more && tWSpecailBeanList != null && tWSpecailBeanList.size() > 0)
                bCanloadMore = true;
            else
                bCanloadMore = false;

            // Next onLoadMore asks for page_no + 1, so a reply with page_no 1 leads to a request
            // for page 2.
            page = listBean.result.page_no;

            if (tWSpecailBeanList != null && tWSpecailBeanList.size() > 0) {
                adapterFresh(tWSpecailBeanList);
            }

            // An empty or missing list clears the adapter before the empty view is shown, so stale
            // rows from an earlier refresh do not stay.
            if (tWSpecailBeanList == null || tWSpecailBeanList.size() == 0) {
                adapterFresh(null);
                adapterEmpty(R.drawable.ic_show_noality, "\u8fd8\u6ca1\u6709\u559c\u6b22\u7684\u4e13\u9898\u54e6~", true, true, true);
            }

        } else {
            ToastUtil.showMessage(result);
        }
        return listBean;
    }


    @Override
    protected void initView(View view) {
        super.initView(view);

        // setRetainInstance keeps the instance and its paging fields across configuration changes.
        setRetainInstance(true);
        BusProvider.getInstance().register(this);
        // Pull-to-refresh is off; reloads come from onRefresh calls only.
        refreshLayout.setEnableRefresh(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads when the tab becomes visible after its view exists and while bfresh is still
        // false.
        if (isVisibleToUser && isCreated() && !bfresh) {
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

        // Acts only while the pager shows item 1; the empty view here passes false as its fourth
        // flag, unlike parseData.
        if (vp.getCurrentItem() == 1) {
            if (adapter == null || adapter.getData() == null || adapter.getData().size() == 0) {
                endFreshingView();
                adapterEmpty(R.drawable.ic_show_noality, "\u8fd8\u6ca1\u6709\u559c\u6b22\u7684\u4e13\u9898\u54e6~", true, false, true);
            }
        }
    }

    @Override
    public void onLoadMore() {
        // When no further page exists, the footer is told loading is complete and no request is
        // made.
        if (!bCanloadMore){
            adapterLoadComplete();
            return;
        }
        HttpRequestHelper.userFlavorSpecialBeanList(getContext(), page + 1, page_size,  new StringBeanCallback() {
            @Override
            public void onResponse(BaseBean baseBean) {

                // Both the transport errcode and the parsed errcode must be 0 with a result
                // present; otherwise the footer shows a load error. Appended pages are not cached.
                if (baseBean.getErrcode() == 0) {
                    StringBean s = (StringBean) baseBean.clone();
                    SpecialBeanData listBean = SpecialBeanData.parse(s.str);
                    if (listBean != null && listBean.errcode == 0 && listBean.result != null) {
                        List<SpecialDetailsData> tWSpecailBeanList = listBean.result.list;
                        bCanloadMore = listBean.result.more && tWSpecailBeanList != null && tWSpecailBeanList.size() > 0;
                        page = listBean.result.page_no;
                        adapterLoadMore(tWSpecailBeanList);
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
        adapter = new CollectionSpecialRecyclerAdapter();
        // Registers this fragment as the load-more listener, which routes scrolling at the end to
        // onLoadMore.
        adapter.setOnLoadMoreListener(this);
        getRecyclerView().addOnItemTouchListener(adapter.innerItemListner);
        return adapter;
    }

    @Override
    protected String getUmengPageName() {
        return "\u6536\u85cf\u7684\u4e13\u9898";
    }

    @Override
    public void onRefresh() {
        // Resets paging, so the request below asks for page 1 with 50 items.
        page_size = 50;
        page = 0;
        HttpRequestHelper.userFlavorSpecialBeanList(getContext(), page + 1, page_size,  new StringBeanCallback() {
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
}
