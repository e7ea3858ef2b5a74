/*
 * Base screen for a product detail page: it reads a product from the launching intent and builds a
 * two-page pager of a description fragment and a content-list fragment, with tabs. It then asks a
 * presenter for detail and favourites data; results come back through refreshProductInfo,
 * setDetailInfoData and refreshLikeData. A ProductDetailWrapper owns the views, and the activity
 * wires its buttons to analytics events, buying, gifting, sharing and liking. Payment events (an
 * EventBus subscriber method) and audio playback callbacks are forwarded to the two fragments.
 * Subclasses supply the header through initHeaderContentView and updateHeaderInfo.
 */
package com.ks.kaishustory.pages.vipproduct;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.WrapProductAdapter;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.activity.impl.BaseCommonAudioColumnActivity;
import com.ks.kaishustory.bean.CollectionsInfoBean;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.bean.NewProductDetailBean;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.bean.WrapProduct;
import com.ks.kaishustory.event.PayOkEvent;
import com.ks.kaishustory.pages.mycollection.MyPagerAdapter;
import com.ks.kaishustory.pages.simple.VipGiftActivity;
import com.ks.kaishustory.pages.vipproduct.viewmodel.BaseProductDetailContract;
import com.ks.kaishustory.pages.vipproduct.viewmodel.BaseProductDetailPresenter;
import com.ks.kaishustory.pages.vipproduct.viewmodel.ProductDetailWrapper;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.shortvoice.ShortVoicePlayManager;
import com.ks.kaishustory.storyaudioservice.Callback;
import com.ks.kaishustory.storyaudioservice.MusicServiceUtil;
import com.ks.kaishustory.utils.ShareUtils;
import com.ks.kaishustory.utils.ToastUtil;
import com.ks.kaishustory.view.NoScrollViewPager;
import com.ks.kaishustory.view.scrollposition.AppBarManager;
import com.umeng.socialize.media.UMImage;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseProductDetailActivity
        extends BaseCommonAudioColumnActivity implements AppBarManager, BaseProductDetailContract.View, Callback {
    /**
     * Intent and fragment-argument keys; the first five are read in getIntentData, the rest are
     * written into fragment bundles.
     */
    public static final String PARAM_DETAIL_DATA = "key_detail_data";
    public static final String PARAM_SEARCH_STORYID = "searchToStoryid";
    public static final String PARAM_NEED_MID = "isNeedToMid";
    public static final String PARAM_FROM_BUY_ORDER = "key_is_from_buyed_order";
    public static final String PARAM_BUYED_ICONURL = "key_buyed_iconurl";
    public static final String PARAM_GOOD_PRODUCT_ID = "good_p_id";
    public static final String PARAM_SOURCE_CODE = "source_code";
    public static final String PARAM_VIP_DETAIL_DATA = "vipdetaildata";
    protected BaseProductDetailContract.Presenter mPresenter;
    protected ProductDetailWrapper mWrapper;
    protected CommonProductsBean mProductData;
    private NewDetailLeftFragment mContentDescFragment;
    private ProductDetailVideoListFragment mVideoListFragment;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * -1 is the default when the intent carries no story id; the value is passed on to both the
     * wrapper and the list fragment.
     */
    private int searchToStoryid = -1;
    protected boolean isNeedToMid;
    protected boolean isFromBuyedOrder;
    protected String buyedOrderIconUrl;
    /**
     * Static, so one value is shared by every instance of every subclass; it goes into fragment
     * arguments and every analytics call here.
     */
    protected static String mSourceCode;
    /**
     * True between onResume and onPause.
     */
    protected boolean isFront;
    /**
     * Whether the product is in the user's favourites; it decides whether a like click adds or
     * cancels, and is set by refreshLikeData, toLikeSuccess and toUnLikeSuccess.
     */
    private boolean isCollections;
    private MyPagerAdapter mMyPagerAdapter;
    /**
     * This same list instance is handed to MyPagerAdapter; resetTabLayoutTitles clears and refills
     * it in place, and refreshProductInfo then calls notifyDataSetChanged.
     */
    private ArrayList<String> titles = new ArrayList<>();

    protected abstract void updateHeaderInfo(CommonProductsBean mProductData);

    protected abstract void initHeaderContentView();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_base_product_detail;
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Created first because getIntentData, initFragments, initData and initEvent all reach
        // views through the wrapper.
        mWrapper = new ProductDetailWrapper(getDelegate(), getWindow().getDecorView());

        mPresenter = new BaseProductDetailPresenter(this);
        // Subscribed before initData issues the detail and favourites requests.
        mPresenter.subscribe();

        // finish() only schedules closing, so the steps below still run when no product was
        // passed; initFragments and initData check mProductData for null.
        getIntentData();

        initFragments();

        //data
        initData();
        //envent
        initEvent();
        // Registers this activity for playback callbacks so onPlaybackStatusChanged reaches both
        // fragments.
        MusicServiceUtil.addPlayingCallback(this);
    }

    @Override
    protected String getTitleName() {
        return null;
    }

    @Override
    protected String getUmPageName() {
        return "";
    }

    /**
     * Default returns -1; subclasses may override it.
     */
    protected int marginBottom(String productid) {
        return -1;
    }

    /**
     * Missing extras fall back to the defaults given to each getter; a missing product closes the
     * screen before the header or wrapper is touched.
     */
    public void getIntentData() {
        //获取数据
        if (getIntent() != null && getIntent().getExtras() != null) {
            mProductData = getIntent().getExtras().getParcelable(PARAM_DETAIL_DATA);
            searchToStoryid = getIntent().getExtras().getInt(PARAM_SEARCH_STORYID, -1);
            isNeedToMid = getIntent().getExtras().getBoolean(PARAM_NEED_MID, false);
            isFromBuyedOrder = getIntent().getExtras().getBoolean(PARAM_FROM_BUY_ORDER, false);
            buyedOrderIconUrl = getIntent().getExtras().getString(PARAM_BUYED_ICONURL);
        }
        if (mProductData == null) {
            finish();
            return;
        }
        // The header views are set up before the wrapper receives the product data.
        initHeaderContentView();

        mWrapper.setIntentData(searchToStoryid, isNeedToMid, isFromBuyedOrder, buyedOrderIconUrl);
        mWrapper.refreshProductDetailData(mProductData);
    }

    /**
     * 初始化fragment
     */
    private void initFragments() {
        // Resets the titles to the base pair, "详情" plus the type suffix with no count, until
        // refreshProductInfo supplies a count.
        mFragments.clear();
        resetTabLayoutTitles("");

        // Each fragment is created only once; the description page gets just the product id, as a
        // string.
        if (mContentDescFragment == null) {
            Bundle bundle = new Bundle();
            if (mProductData != null) {
                bundle.putString(PARAM_GOOD_PRODUCT_ID, String.valueOf(mProductData.getProductid()));
            }
            mContentDescFragment = new NewDetailLeftFragment();
            mContentDescFragment.setArguments(bundle);
            mFragments.add(mContentDescFragment);
        }
        // The list page gets the whole product parcelable, plus the shared source code and the
        // search story id.
        if (mVideoListFragment == null) {
            mVideoListFragment = new ProductDetailVideoListFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable(PARAM_VIP_DETAIL_DATA, mProductData);
            bundle.putString(PARAM_SOURCE_CODE, mSourceCode);
            bundle.putInt("searchToStoryid", searchToStoryid);
            mVideoListFragment.setArguments(bundle);
            mFragments.add(mVideoListFragment);
        }

        if (mMyPagerAdapter == null) {
            // Built once from the shared fragment and title lists; pages and titles change through
            // those lists, not through a new adapter.
            mMyPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), mFragments, titles);
        }
        NoScrollViewPager viewPager = mWrapper.getViewPager();
        viewPager.setAdapter(mMyPagerAdapter);
        // With only two pages, a limit of 1 keeps both pages alive when switching tabs.
        viewPager.setOffscreenPageLimit(1);
        // TabLayout takes its tab labels from the adapter's page titles, which come from the
        // titles list.
        mWrapper.getTabLayout().setupWithViewPager(viewPager);
    }


    /**
     * Always produces two titles. Example: page type 2 with numberStr "12" gives ["详情", "课程12"];
     * for a page type other than 1–3 the suffix is empty, so the second tab shows only the number,
     * or nothing.
     */
    private void resetTabLayoutTitles(String numberStr) {
        titles.clear();
        titles.add("详情");
        String titleSuffix = "";
        switch (mWrapper.getProductPageType()) {
            case 1:
                titleSuffix = "微课";
                break;
            case 2:
                titleSuffix = "课程";
                break;
            case 3:
                titleSuffix = "故事";
                break;
        }

        titles.add(titleSuffix + (TextUtils.isEmpty(numberStr) ? "" : numberStr));
    }

    protected boolean isFragmentContainer() {
        return false;
    }

    /**
     * Detail data is requested by product id; favourites are fetched only when a user id is
     * present, so a signed-out user keeps the default not-liked state.
     */
    protected void initData() {
        if (mProductData != null) {
            mPresenter.getDetailData(mProductData.getProductid());

            String user_id = KaishuApplication.getMasterUserId();
            if (!TextUtils.isEmpty(user_id)) {
                mPresenter.getCollections(user_id);
            }
        }

    }

    protected void initEvent() {
        if (mWrapper == null) return;

        if (mWrapper.getAppBarLayout() != null) {
            mWrapper.getAppBarLayout().addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    //展开高度
                    int appBarHeight = appBarLayout.getTotalScrollRange();
                    // Float division, so a zero scroll range throws no exception; 0/0 is NaN,
                    // which fails the test below and marks the bar collapsed. Example: range 500
                    // and offset -350 give 0.7, which counts as collapsed; up to 0.6 counts as
                    // expanded.
                    float percentOffset = (float) Math.abs(verticalOffset) / appBarHeight;
                    if (percentOffset <= 0.6) {
                        mWrapper.setIsExpand(true);
                    } else {
                        mWrapper.setIsExpand(false);
                    }
                }
            });
        }
        mWrapper.setGiftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giftFriend();
            }
        });
        mWrapper.setLikeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses the call from the current favourite state, using the signed-in user id
                // and this product's id.
                if (isCollections) {
                    mPresenter.setCancelCollections(KaishuApplication.getMasterUserId(), mProductData.getProductid());
                } else {
                    mPresenter.setCollections(KaishuApplication.getMasterUserId(), mProductData.getProductid());
                }
            }
        });

        if (mWrapper.getShareIcon() != null) {
            mWrapper.getShareIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseProductDetailActivity.this.popShareSheet();
                }
            });
        }
        if (mWrapper.getBuyStatusButton() != null) {
            mWrapper.getBuyStatusButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Page types 1 and 3 log the vip buy event with the user id, and type 2 logs
                    // the mama event; any other type logs nothing.
                    JSONObject jsonObject = getAnalysisData();
                    switch (mWrapper.getProductPageType()) {
                        case 1:
                            AnalysisBehaviorPointRecoder.vip_detail_buy_btn(KaishuApplication.getMasterUserId(), jsonObject.toString(), mSourceCode);
                            break;
                        case 2:
                            AnalysisBehaviorPointRecoder.mama_detail_buy_btn(jsonObject.toString(), mSourceCode);
                            break;
                        case 3:
                            AnalysisBehaviorPointRecoder.vip_detail_buy_btn(KaishuApplication.getMasterUserId(), jsonObject.toString(), mSourceCode);
                            break;
                    }
                    // The analytics event above is still sent when there is no product; only the
                    // purchase step is skipped.
                    if (mProductData == null) {
                        return;
                    }

                    // Stops short voice playback before handing off to the trial or purchase flow.
                    ShortVoicePlayManager.stopPlayVoice();
                    DealMobUtils.trialOrBuy(BaseProductDetailActivity.this, mWrapper.getProductPageType(), isFromBuyedOrder, buyedOrderIconUrl, mProductData);
                }
            });
        }

        // Logs the same analytics as the button above, but proceeds through dealBuyClick with true
        // rather than trialOrBuy.
        if (mWrapper.getNomalBuyStatusButton() != null) {
            mWrapper.getNomalBuyStatusButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject jsonObject = getAnalysisData();
                    switch (mWrapper.getProductPageType()) {
                        case 1:
                            AnalysisBehaviorPointRecoder.vip_detail_buy_btn(KaishuApplication.getMasterUserId(), jsonObject.toString(), mSourceCode);
                            break;
                        case 2:
                            AnalysisBehaviorPointRecoder.mama_detail_buy_btn(jsonObject.toString(), mSourceCode);
                            break;
                        case 3:
                            AnalysisBehaviorPointRecoder.vip_detail_buy_btn(KaishuApplication.getMasterUserId(), jsonObject.toString(), mSourceCode);
                            break;
                    }

                    if (mProductData == null) {
                        return;
                    }
                    ShortVoicePlayManager.stopPlayVoice();
                    DealMobUtils.dealBuyClick(BaseProductDetailActivity.this, mWrapper.getProductPageType(), mProductData, true);
                }
            });
        }

        //免费试听
        if (mWrapper.getHaveATryButton() != null) {
            mWrapper.getHaveATryButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mProductData == null) {
                        return;
                    }

                    // The free-trial button starts the first item of the list fragment.
                    if (mVideoListFragment != null) {
                        mVideoListFragment.playFirstVideo();
                    }
                }
            });
        }

        if (mWrapper.getTabLayout() != null) {
            mWrapper.getTabLayout().setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Position 1 is the content-list page: selecting it collapses the app bar, and
                    // any other tab calls expandAppBar, which is empty here.
                    if (tab.getPosition() == 1) {
                        collapseAppBar();
                    } else {

                        expandAppBar();
                    }
                    JSONObject jsonObject = getAnalysisData();
                    // Analytics use the tab's position and label; page types 1 and 3 share the vip
                    // event and 2 uses the mama event.
                    switch (mWrapper.getProductPageType()) {
                        case 1:
                            AnalysisBehaviorPointRecoder.vip_detail_tap_click(tab.getPosition(), tab.getText().toString(), jsonObject.toString());
                            break;
                        case 2:
                            AnalysisBehaviorPointRecoder.mama_detail_tap_item_click(tab.getPosition(), tab.getText().toString(), jsonObject.toString());
                            break;
                        case 3:
                            AnalysisBehaviorPointRecoder.vip_detail_tap_click(tab.getPosition(), tab.getText().toString(), jsonObject.toString());
                            break;
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }
    }

    /**
     * Empty here; subclasses may override it to expand the bar when the description tab is chosen.
     */
    public void expandAppBar() {

    }

    public void collapseAppBar() {
        // Collapses, with animation, only when the pager is already on the list page, so a tab
        // click that has not yet moved the pager does nothing.
        if (mWrapper != null && mWrapper.getViewPager() != null && mWrapper.getViewPager().getCurrentItem() == 1) {
            mWrapper.getAppBarLayout().setExpanded(false, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isFront = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFront = false;
        // Short voice playback does not continue once the screen leaves the foreground.
        if (ShortVoicePlayManager.isPlaying) {
            ShortVoicePlayManager.stopPlayVoice();
        }
    }

    private void giftFriend() {
        if (mProductData == null) {
            return;
        }
        // Every type sends product_id; type 2 adds is_buyed; any type other than 1 and 2 adds
        // product_name and is_buyed and uses the vip story event. Example: unbought product 7
        // "Abc" gives {"product_id":7,"product_name":"Abc","is_buyed":"N"}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("product_id", mProductData.getProductid());
            switch (mWrapper.getProductPageType()) {
                case 1:
                    AnalysisBehaviorPointRecoder.mama_detail_send_gift(jsonObject.toString(), mSourceCode);
                    break;
                case 2:
                    String statusBuyed = "N";
                    if (mProductData.isAlreadybuyed()) {
                        statusBuyed = "Y";
                    }
                    jsonObject.put("is_buyed", statusBuyed);

                    AnalysisBehaviorPointRecoder.mama_detail_send_gift(jsonObject.toString(), mSourceCode);
                    break;
                default:
                    String statusBuyed2 = "N";
                    if (mProductData.isAlreadybuyed()) {
                        statusBuyed2 = "Y";
                    }
                    jsonObject.put("product_name", mProductData.getProductname());
                    jsonObject.put("is_buyed", statusBuyed2);

                    AnalysisBehaviorPointRecoder.vip_story_send_gift(jsonObject.toString(), mSourceCode);
                    break;
            }

            // Reached only after the analytics JSON was built; a JSONException skips opening the
            // gift screen.
            VipGiftActivity.startActivityWithData(context, mProductData);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared analytics payload; the id is sent as a string. Example: bought product 1024 gives
     * {"product_id":"1024","is_buyed":"Y"}. Returns null when there is no product or when building
     * fails.
     */
    public JSONObject getAnalysisData() {
        if (mProductData == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("product_id", mProductData.getProductid() + "");
            String isBought = "N";
            if (mProductData.isAlreadybuyed()) {
                isBought = "Y";
            }
            jsonObject.put("is_buyed", isBought);
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    @Subscribe
    public void onEventpayOk(PayOkEvent event) {
        if (mProductData == null) return;
        // Events with order number "222", or with no product ids, are ignored; only the first
        // product id is compared.
        if ("222".equals(event.orderNo)) {
            return;
        }
        if (event.productids == null || event.productids.size() == 0) {
            return;
        }
        // A purchase of this product marks it, and for content types 2 and 4 its story, as bought,
        // and has the list adapter mark every child as bought; a purchase of another id marks only
        // that child row.
        if (mProductData.getProductid() == event.productids.get(0)) {
            mProductData.setAlreadybuy(1);
            if (mProductData.getContenttype() == 2 || mProductData.getContenttype() == 4) {
                StoryBean storyBean = mProductData.getStory_info();
                if (storyBean != null) {
                    storyBean.setAlreadybuy(1);
                }
            }
            if (mProductData.getChildproductinfo() != null && mProductData.getChildproductinfo().list != null && !mProductData.getChildproductinfo().list.isEmpty()) {
                RecyclerView mProductDetailRecycleView = findViewById(R.id.rv_list_layout);
                RecyclerView.Adapter adapter = mProductDetailRecycleView.getAdapter();
                if (adapter != null && adapter instanceof WrapProductAdapter) {
                    ((WrapProductAdapter) adapter).notifyAllBuyed();
                }
            }
        } else {
            if (mProductData.getChildproductinfo() != null && mProductData.getChildproductinfo().list != null && !mProductData.getChildproductinfo().list.isEmpty()) {
                RecyclerView mProductDetailRecycleView = findViewById(R.id.rv_list_layout);
                RecyclerView.Adapter adapter = mProductDetailRecycleView.getAdapter();
                if (adapter != null && adapter instanceof WrapProductAdapter) {
                    ((WrapProductAdapter) adapter).notifyItemChangeBuyed(event.productids.get(0));
                }
            }
        }
        // After either branch, the list fragment gets the updated product, the bar collapses, the
        // pager moves to the list page and the bottom buy bar is redrawn.
        setExcatllyProduct(mProductData);
        if (mWrapper != null) {
            if (mWrapper.getAppBarLayout() != null) {
                mWrapper.getAppBarLayout().setExpanded(false);
            }
            if (mWrapper.getViewPager() != null) {
                mWrapper.getViewPager().setCurrentItem(1);
            }
            //设置状态
            mWrapper.refreshBottomLayout(mProductData);

        }
        // The list fragment reloads except for content types 2 and 4.
        if (mProductData.getContenttype() != 2 && mProductData.getContenttype() != 4 && mVideoListFragment != null) {
            mVideoListFragment.onRefresh(true);
        }
        // Lets the description page redraw its play and buy state.
        if (mContentDescFragment != null) {
            mContentDescFragment.onPlaybackStatusChanged();
        }
    }

    /**
     * Replaces the product taken from the intent with the presenter's result, then refreshes the
     * header, the wrapper, the ads and the tab titles. A null product or a finishing activity
     * leaves the screen unchanged.
     */
    public void refreshProductInfo(CommonProductsBean CommonProductsBean, final NewProductDetailBean newProductDetailBean) {
        if (CommonProductsBean == null || isFinishing()) {
            return;
        }
        mProductData = CommonProductsBean;
        updateHeaderInfo(mProductData);

        if (mWrapper != null) {
            mWrapper.refreshProductDetailData(mProductData);
            mWrapper.showAdvertising(this, newProductDetailBean);
        }

        if (mProductData != null) {

            // The count is added to the second tab only if it parses as a positive int. Example:
            // "15" on page type 3 gives "故事15"; "0", "abc" or an empty value leave the suffix
            // without a count.
            int titlestorycountInt = 0;

            if (!TextUtils.isEmpty(mProductData.getTitlestorycount())) {
                try {
                    titlestorycountInt = Integer.parseInt(mProductData.getTitlestorycount());
                } catch (Exception e) {
                }
            }
            resetTabLayoutTitles(titlestorycountInt > 0 ? mProductData.getTitlestorycount() : "");

            if (mMyPagerAdapter != null) {
                mMyPagerAdapter.notifyDataSetChanged();
            }
        }

        // Only page type 3 passes false.
        mContentDescFragment.isFromWeiKe(mWrapper.getProductPageType() == 3 ? false : true);
        mVideoListFragment.onRefresh(true);
    }

    /**
     * Unwraps bean.result. An empty favourites list, no product or a product id of 0 returns early
     * and leaves isCollections unchanged.
     */
    public void refreshLikeData(CollectionsInfoBean bean) {
        CollectionsInfoBean mCollectionsInfoBean = bean.result;
        if (mCollectionsInfoBean.productids == null || mCollectionsInfoBean.productids.size() == 0 || mProductData == null || mProductData.getProductid() == 0) {
            return;
        }
        // Favourite ids are strings, so the numeric product id is compared by its string form.
        isCollections = mCollectionsInfoBean.productids.contains(String.valueOf(mProductData.getProductid()));
        if (KaishuApplication.getContext() == null) {
            return;
        }
        Resources resources = KaishuApplication.getContext().getResources();
        if (resources != null) {
            // The like icon is chosen from the application context's resources, not the
            // activity's.
            Drawable drawable = isCollections ? resources.getDrawable(R.drawable.btn_vip_liked) : resources.getDrawable(R.drawable.btn_vip_unlike);
            mWrapper.setLikeDrawable(drawable);
        }
    }

    @Override
    public void onError(String modelID, int progress, String tips) {

    }

    @Override
    public void onCompletion(String modelID, int progress, String tips) {

    }

    @Override
    public void onProgress(String musicID, int progress, long bufLen, long playPos) {

    }

    @Override
    public void onPlayBegin(String musicID, int tagID) {

    }

    /**
     * The only playback callback that does anything here; it tells both pages to redraw their play
     * state.
     */
    @Override
    public void onPlaybackStatusChanged(String musicID, int progress, int tagID) {
        if (mContentDescFragment != null) {
            mContentDescFragment.onPlaybackStatusChanged();
        }
        if (mVideoListFragment != null) {
            mVideoListFragment.onPlaybackStatusChanged();
        }
    }

    @Override
    public void onPlayOver() {

    }

    /**
     * Late results that arrive while the activity is finishing are dropped; otherwise the detail
     * bean and the shared source code go to the description page.
     */
    public void setDetailInfoData(NewProductDetailBean bean) {
        if (isFinishing()) {
            return;
        }
        if (mContentDescFragment != null) {
            mContentDescFragment.setDetailInfoData(bean, mSourceCode);
        }

    }

    /**
     * Dropped while the activity is finishing; otherwise the product goes to the list page.
     */
    public void setExcatllyProduct(CommonProductsBean mProductData) {
        if (isFinishing()) {
            return;
        }
        if (mVideoListFragment != null) {
            mVideoListFragment.setExcatllyProduct(mProductData);
        }
    }

    protected void popShareSheet() {
        if (mProductData == null) {
            return;
        }
        if (mProductData == null) {
            return;
        }
        // Content types 1, 3, 7 and 13 share as an album and all others as a story. Example: type
        // 3 with content id 88 gives "…?type=album&id=88&albumName=" followed by the encoded name.
        int ablumType = mProductData.getContenttype();
        String shareUrl = HttpRequestHelper.getH5ShareRequestUrl() + "?type=";
        if (ablumType == 1 || ablumType == 3 || ablumType == 13 || ablumType == 7) {
            shareUrl = shareUrl + "album&id=BBB&albumName=CCC";
        } else {
            shareUrl = shareUrl + "story&id=BBB&storyName=CCC";
        }
        shareUrl = shareUrl.replace("BBB", "" + mProductData.getContentid());
        //编码
        String encodeStr = mProductData.getProductname();
        // The name is URL-encoded as UTF-8 so it can sit in a query string; if encoding throws,
        // the raw name is used.
        try {
            encodeStr = URLEncoder.encode(mProductData.getProductname(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        shareUrl = shareUrl.replace("CCC", encodeStr);

        //VIP 分享
        String vipShareUrl = HttpRequestHelper.getH5VipDeatailShareRequestUrl() + "?type=" + ablumType + "&id=" + mProductData.getProductid() + "&title=" + encodeStr;

        // Sharing needs an image, so a missing icon URL shows a toast and stops.
        if (TextUtils.isEmpty(mProductData.getIconurl())) {
            ToastUtil.showMessage("分享图片链接为空");
            return;
        }
        UMImage mediaObject = new UMImage(context, mProductData.getIconurl());
        String adapterTitle = mProductData.getProductname() + "";
        String adapterDesc = mProductData.getSubhead();

        String productTypeDesc = "vip-story";

        // Passes whether the content type is 7 as a separate flag, alongside both URLs and the
        // title and subtitle.
        ShareUtils.vipDeatailPopShareSheetAblum(this, getTitleName(), productTypeDesc, false, ablumType == 7, shareUrl, adapterTitle, adapterDesc, vipShareUrl, mediaObject);
    }

    public abstract void refreshppFecycleView(WrapProduct wrapProduct);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the wrapper's views and unsubscribes the presenter when the screen is
        // destroyed.
        if (mWrapper != null) {
            mWrapper.destoryView();
        }
        if (mPresenter != null) {
            mPresenter.unsubscribe();
        }
    }

    /**
     * 跳转到故事列表
     */
    public void toStoryList() {
        // Already on the list page: only collapse the bar. Otherwise content types 2, 4 and 13
        // collapse before switching, and every type switches to page 1.
        if (mWrapper.getViewPager().getCurrentItem() == 1) {
            mWrapper.getAppBarLayout().setExpanded(false);
            return;
        }
        if (mProductData.getContenttype() == 2 || mProductData.getContenttype() == 4
                || mProductData.getContenttype() == 13) {
            mWrapper.getAppBarLayout().setExpanded(false);
        }
        mWrapper.getViewPager().setCurrentItem(1);
    }

    public void toLikeSuccess() {
        // Updates the flag first so the next like click cancels; the liked icon comes from the
        // activity's resources.
        isCollections = true;
        ToastUtil.showMessage("已添加到我喜欢的");
        mWrapper.setLikeDrawable(getResources().getDrawable(R.drawable.btn_vip_liked));
    }

    public void toUnLikeSuccess() {
        // Resets the flag so the next like click adds again.
        isCollections = false;
        ToastUtil.showMessage("已取消喜欢");
        mWrapper.setLikeDrawable(getResources().getDrawable(R.drawable.btn_vip_unlike));
    }

    @Override
    public int getVisibleHeightForRecyclerViewInPx() {
        int appBarHeight = 0;
        int contentLayoutHeight = getWindow().getDecorView().getHeight();
        if (mWrapper != null && mWrapper.getAppBarLayout() != null) {
            appBarHeight = mWrapper.getAppBarLayout().getHeight();
        }
        int tabLayoutHeight = 0;
        return contentLayoutHeight - (tabLayoutHeight + appBarHeight);
    }

    @Override
    public void setZeroItm() {
        if (mWrapper != null) {
            mWrapper.setZeroItem();
        }
    }
}
