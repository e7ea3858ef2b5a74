/*
 * Shows a paged list of paid products under a banner carousel, built on the shared recycler-view
 * base activity. Each refresh resets page to 0 and clears bBannerInit, then calls requestVIPList,
 * which asks the server for page + 1. Its callback stores the filtered banners and builds the
 * carousel once per refresh. It then copies the server's page number and can-load-more flag, and
 * either replaces or appends the list. Load-more sends the same request while the flag allows it.
 * Banner taps open the banner's target, and a pay-success event tells the adapter which products
 * are now bought.
 */
package com.ks.kaishustory.pages.simple;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.AllVipProductRecyclerAdapter;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.activity.impl.BaseCommonAudioColumnRecycleViewActivity;
import com.ks.kaishustory.bean.AdBanner;
import com.ks.kaishustory.bean.ChargeEntity;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.event.PayOkEvent;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.StringHttpResponseHandler;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.KaishuJumpUtils;
import com.ks.kaishustory.view.NetworkImageHolderViewEx;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * The activity is its own banner click listener; onItemClick receives the tapped carousel
 * position.
 */
public class AllVipProductActivity extends BaseCommonAudioColumnRecycleViewActivity<CommonProductsBean> implements OnItemClickListener {

    private AllVipProductRecyclerAdapter adapter;
    private ConvenientBanner convenientBanner;

    /**
     * Banners that passed getRealList. They are replaced only when a response carries a non-null
     * banner list, so a response without one keeps the previous banners.
     */
    private List<AdBanner> banners;

    /**
     * True once the carousel has been filled in the current refresh cycle. onRefresh clears it,
     * and setupBannerView sets it only when the header view exists and there is at least one
     * banner, so an empty or early response lets a later response try again.
     */
    private boolean bBannerInit = false;

    /**
     * Inflates the banner header with full width and content height, and keeps its carousel view
     * for setupBannerView before passing the header to the base class through addHeader.
     */
    private void creatHeaderView() {
        headervvv = LayoutInflater.from(getContext()).inflate(R.layout.header_layout_vip_product, null, false);
        headervvv.setLayoutParams(new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.WRAP_CONTENT));
        convenientBanner = (ConvenientBanner) headervvv.findViewById(R.id.convenientBanner);
        addHeader();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_all_vip_product;
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        AnalysisBehaviorPointRecoder.vip_story_list_show();
        showFreshingView();
        // The refresh starts before the header is created. If its answer arrives while
        // convenientBanner is still null, setupBannerView returns without setting bBannerInit, so
        // the banner is built from a later response.
        onRefresh();
        creatHeaderView();
    }

    @Override
    protected String getTitleName() {
        return "收费故事";
    }

    @Override
    protected String getUmPageName() {
        return "收费故事";
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected BaseQuickAdapter getAdapter() {
        // Created once, so the load-more listener and the item touch listener are attached a
        // single time however often the base class asks.
        if (adapter == null) {
            adapter = new AllVipProductRecyclerAdapter();
            adapter.setOnLoadMoreListener(this);
            getRecyclerView().addOnItemTouchListener(adapter.innerItemListner);

        }
        return adapter;
    }

    @Override
    public void onLoadMore() {
        // When the last response said there is nothing more, only the load-more footer is closed
        // and no request is sent.
        if (bCanloadMore == false) {

            adapterLoadComplete();
            return;
        }
        requestVIPList();

    }


    @Override
    public void onRefresh() {
        // Page 0 makes requestVIPList ask for page 1, and it is the state the error branches treat
        // as a first load.
        page = 0;
        //刷新需要重新初始化banner
        bBannerInit = false;
        requestVIPList();
    }


    private void requestVIPList() {
        // Requests the page after the current one. For example, with page 3 loaded it asks for
        // page 4; the callback then takes page from the server's answer instead of counting
        // locally.
        HttpRequestHelper.getVipListData(page + 1, page_size, new StringHttpResponseHandler<ChargeEntity>(new ChargeEntity(), this) {
            @Override
            protected void onHttpResponseWithFilter(ChargeEntity resultCode) {
                if (resultCode == null) {
                    endFreshingView();
                    // Only a failed first load shows the error view; a failed later page leaves
                    // the items already shown.
                    if (page == 0) {
                        adapterLoadError();
                    }
                    return;
                }
                List<CommonProductsBean> list = resultCode.getList();
                if (list == null) {
                    endFreshingView();
                    if (page == 0) {
                        adapterLoadError();
                    }
                    return;
                }
                //只保留支持跳转的banner
                if (resultCode.getBanners() != null) {
                    banners = getRealList(resultCode.getBanners());
                }
                if (!bBannerInit) {
                    setupBannerView();
                }
                //更新数据
                bCanloadMore = resultCode.isCanLoadMore();
                // From here, page == 1 means a first page. An empty first page shows the error
                // view, a filled one replaces the list, and any other page is appended.
                page = resultCode.getPage();
                if (page == 1 && list.isEmpty()) {
                    adapterLoadError();
                    return;
                }
                if (page == 1) {
                    adapterFresh(list);
                } else {
                    adapterLoadMore(list);
                }
            }

            @Override
            public void onFinish() {
                endFreshingView();
            }

            @Override
            protected void onHttpResponeErr(Object obj) {
                endFreshingView();
                // The retry action restarts from the first page instead of repeating the failed
                // request.
                adapterNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AllVipProductActivity.this.onRefresh();
                    }
                });
            }
        });
    }

    private void setupBannerView() {
        if (convenientBanner == null) {
            return;
        }
        // With no usable banners the carousel is hidden and bBannerInit stays false, so a later
        // response can still show one.
        if (banners == null || banners.isEmpty()) {
            convenientBanner.setVisibility(View.GONE);
            return;
        }
        convenientBanner.setVisibility(View.VISIBLE);
        int size = banners.size();
        bBannerInit = true;
        // A single banner is shown without looping, auto-turning or indicator dots.
        if (size < 2) {


            convenientBanner.setPages(new CBViewHolderCreator() {
                @Override
                public Holder createHolder() {
                    return new NetworkImageHolderViewEx();
                }
            }, banners).setOnItemClickListener(this);

            convenientBanner.setCanLoop(false);
        } else {
            convenientBanner.setPages(new CBViewHolderCreator() {
                @Override
                public Holder createHolder() {
                    return new NetworkImageHolderViewEx();
                }
            }, banners)
                    //设置小圆点圆点
                    .setPageIndicator(new int[]{R.drawable.indicator_shilu_no, R.drawable.indicator_shilu})
                    //设置指示器的方向
                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                    .setOnItemClickListener(this);
            //设置自动轮播
            convenientBanner.setCanLoop(true);
            // Two or more banners loop and turn automatically every 4000 milliseconds.
            convenientBanner.startTurning(4000);

        }


    }


    /**
     * Keeps, in order, only the banners whose content type and id KaishuJumpUtils reports as
     * supported. This way the positions in banners match the pages shown and can be used directly
     * by onItemClick.
     */
    private List<AdBanner> getRealList(List<AdBanner> ablumBeans) {
        List<AdBanner> list = new ArrayList();
        for (AdBanner bean : ablumBeans) {
            if (KaishuJumpUtils.isSupportedType(bean.contenttype, bean.contentid))
                list.add(bean);
        }

        return list;
    }

    @Override
    public void onItemClick(int position) {
        // Taps do nothing while offline. The position is then checked against banners, because a
        // later response can replace that list.
        if (CommonUtils.isNetworkAvailable() == false)
            return;
        if (banners == null || banners.size() <= position)
            return;
        AdBanner banner = banners.get(position);
        if (banner == null || banner.contenttype == null) {
            return;
        }
        // Records the banner title for analytics before jumping to the banner's content.
        AnalysisBehaviorPointRecoder.vip_story_list_banner(banner.title);
        KaishuJumpUtils.allVipProductActivity_AdBanner(getContext(), banner);


    }

    /**
     * EventBus handler for a finished payment. It hands the paid product ids to the adapter so
     * those rows can show as bought, and ignores empty ids or an adapter that has not been created
     * yet.
     */
    @Subscribe
    public void onEventpayOk(PayOkEvent event) {
        List productids = event.productids;

        if (productids == null || productids.size() == 0 || adapter == null)
            return;
        adapter.notifyItemChangeBuyed(productids);
    }


    @Override
    protected void onDestroy() {
        // Records leaving the list before the base class tears the screen down.
        AnalysisBehaviorPointRecoder.vip_story_list_back();
        super.onDestroy();
    }
}
