/*
 * Shows a product's detail page, with a collapsing header for cover, price and buy controls above
 * a two-page pager: NewDetailLeftFragment on the first page and VipDetailMiddleStorysFragment on
 * the second. The static launchers put a CommonProductsBean into the intent. initContentView reads
 * it, builds the views and fragments, fills the bottom bar from that local copy, then requests the
 * full detail. The detail response replaces mProductData and drives the tab choice, tags, ad,
 * child-product list and tab titles. Purchase, login and playback events come in through
 * @Subscribe handlers and the playback Callback, and they update the bottom bar, the pager
 * position or the fragments. Several fields are static, so they carry the analytics source code
 * and shared flags across instances; onDestroy resets most of them.
 */
package com.ks.kaishustory.pages.vipproduct;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.WrapProductAdapter;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.activity.impl.BaseCommonAudioColumnActivity;
import com.ks.kaishustory.bean.AdBanner;
import com.ks.kaishustory.bean.CollectionsBean;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.bean.ModuleProductListBean;
import com.ks.kaishustory.bean.NewProductDetailBean;
import com.ks.kaishustory.bean.NormalRespose;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.bean.StoryListBean;
import com.ks.kaishustory.bean.UserRightsData;
import com.ks.kaishustory.bean.WrapProduct;
import com.ks.kaishustory.event.EXOPlayStateEvent;
import com.ks.kaishustory.event.ExpanCanCloseEvent;
import com.ks.kaishustory.event.LoginOrOutEvent;
import com.ks.kaishustory.event.PayOkEvent;
import com.ks.kaishustory.event.VipDetailSubBuyedEvent;
import com.ks.kaishustory.pages.PayDialogMiffyActivity;
import com.ks.kaishustory.pages.mycollection.MyPagerAdapter;
import com.ks.kaishustory.pages.simple.VipGiftActivity;
import com.ks.kaishustory.pages.storyplayer.StoryPlayerActivity;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.JsonCallbackWrap;
import com.ks.kaishustory.storyaudioservice.Callback;
import com.ks.kaishustory.storyaudioservice.MusicServiceUtil;
import com.ks.kaishustory.storyaudioservice.PlayingControlHelper;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.ShareUtils;
import com.ks.kaishustory.utils.ToastUtil;
import com.ks.kaishustory.view.NoScrollViewPager;
import com.ks.kaishustory.view.WrapContentLinearLayoutManager;
import com.ks.kaishustory.view.scrollposition.AppBarManager;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.umeng.socialize.media.UMImage;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.fresco.processors.BlurPostprocessor;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with MusicServiceUtil as a playing callback in initContentView and removes
 * itself in onDestroy. Of the callback methods at the end, only onPlaybackStatusChanged does any
 * work.
 */
public class VipProductDetailActivity extends BaseCommonAudioColumnActivity implements AppBarManager, Callback {

    private AppBarLayout appBarLayout;
    private Toolbar mToolBar;
    private SimpleDraweeView topIv;
    private TextView mTopCountTv;
    private View mTopGiftLayout;
    private TextView midTextview;
    private ImageView shareIcon;
    private ImageView backIcon;
    private View mTopLikeLayout;
    private SimpleDraweeView mIvAdBanner;
    private LinearLayout mBottomeLayout;


    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private MyPagerAdapter myPagerAdapter;

    private CommonProductsBean mProductData;
    /**
     * Stays -1 when the launcher supplied no story id. It is passed unchanged into the story list
     * fragment's arguments in initFragment.
     */
    private int searchToStoryid = -1;
    /**
     * When true and the fetched product is not bought, initAcitivtyContent opens the second tab
     * and collapses the header without animation.
     */
    private boolean isNeedToMid = false;
    /**
     * Public and static. Within this class it is only reset to -1, in onDestroy.
     */
    public static int lasterstoryid = -1;
    /**
     * Static, so it is cleared in both onCreate and onDestroy. initIntentData sets it from the
     * application's VIP info, and refreshBottomLayout reads it to pick the listen tip and hide the
     * remaining-days label.
     */
    public static boolean bVipCardExclude = false;
    //每次点开大页面，重置为false
    private boolean isMisListTag = false;
    /**
     * Static flag. It is set when a bought product opens on the second tab, or when toStoryList
     * switches tabs without collapsing. While it is set, expandAppBar works and the next
     * ExpanCanCloseEvent clears it and returns to the first tab.
     */
    private static boolean isListenClickAndUnRefreshType = false;

    /**
     * Written by the offset listener: true while more than 30% of the header's scroll range is
     * still showing.
     */
    private boolean bEXPANDED = true;
    private boolean isCollections = false;//判断是否已经收藏

    //统计埋点来源
    private static String mSourceCode;
    /**
     * Holds the first banner of the latest detail response. The banner click handler needs it
     * non-null and with a link before opening anything.
     */
    private AdBanner adBanner;
    /**
     * Set only by startActivityOrderBuyed. initppRecycleView uses it to show the hint line instead
     * of the count line, and it is passed to the adapter's setListData.
     */
    private boolean isFromBuyedOrder;
    private String buyedOrderIconUrl;


    private TextView mProductNameTv;
    private TextView mPriceTv;
    private TextView mHuaPriceTv;
    private TextView mVipMemberTv;
    private TextView mBuyStateTv;

    private LikeButton mIvLike;

    private View mListendLayout;
    private TextView mListendTv; //听书还是试听
    private TextView mLastDayTv;
    private RelativeLayout mRlTag;
    private TextView mTvTag1, mTvTag2, mTvTag3;

    private XTabLayout tabLayout;
    private NoScrollViewPager vp;
    private View mLine;
    private LinearLayout mLlPriceLayout; // 直接购买内容


    private NewDetailLeftFragment mContentDescFragment;
    private VipDetailMiddleStorysFragment mVipListFragment;
    private MyAsyncTask myAsyncTask;
    /**
     * True for content types 4 and 7. It is computed from the intent copy in initIntentData and
     * again from the server copy in initAcitivtyContent. It selects the analytics events, the
     * second tab's title, the share code and the adapter's code string.
     */
    private boolean isFromWeiKe = false;

    /**
     * Set by both purchase handlers so that the onResume right after a purchase skips its own list
     * refresh, because the handler has already refreshed the list. onResume clears it again.
     */
    private boolean mBuyOk = false;
    /**
     * Built on the thread that constructs the activity, so the delayed tab switch in
     * onEventCloseTop runs on that thread's looper.
     */
    private Handler mHandler = new Handler();


    /**
     * Opens the detail page on its first tab, unless the already-bought shortcut in the private
     * overload plays the story instead.
     */
    public static void startActivity(Context context, CommonProductsBean data, StoryBean currentStory, String sourceCode) {
        startActivity(context, data, currentStory, sourceCode, false);
    }

    /**
     * Same as the overload above, but sets isNeedToMid so an unbought product opens on the second
     * tab.
     */
    public static void startActivityToMiddle(Context context, CommonProductsBean data, StoryBean currentStory, String sourceCode) {
        startActivity(context, data, currentStory, sourceCode, true);
    }

    /**
     * A null product opens nothing. The analytics source is kept in a static field rather than the
     * intent, so only the most recent launcher's value survives.
     */
    private static void startActivity(Context context, CommonProductsBean data, StoryBean currentStory, String sourceCode, boolean toMiddle) {
        if (data == null) return;
        //进入已购买专辑，播放故事（直接去播放，不进详情）。
        if (currentStory != null && currentStory.getStoryid() > 0 && data.isAlreadybuyed()) {
            // Skips the detail page. storyDeal fetches the product's story list and starts
            // playback of currentStory. If that request fails or the story is not found, nothing
            // opens, and mSourceCode is left unchanged on this path.
            storyDeal(context, data, currentStory);
            return;
        }

        mSourceCode = sourceCode;
        Intent intent = new Intent(context, VipProductDetailActivity.class);
        intent.putExtra("key_detail_data", data);
        intent.putExtra("isNeedToMid", toMiddle);
        context.startActivity(intent);

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers that are not activities start the page. This launcher
     * sets no source code, so the analytics events see whatever mSourceCode already holds.
     */
    public static void startActivityNewTask(Context context, CommonProductsBean data) {
        if (data == null) return;
        Intent intent = new Intent(context, VipProductDetailActivity.class);
        intent.putExtra("key_detail_data", data);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Passes a story id through to the story list fragment. isNeedToMid stays false, so the first
     * tab is chosen unless the product turns out to be bought.
     */
    public static void startActivity(Context context, CommonProductsBean data, int searchToStoryid, String sourceCode) {
        if (data == null) return;
        mSourceCode = sourceCode;
        Intent intent = new Intent(context, VipProductDetailActivity.class);
        intent.putExtra("key_detail_data", data);
        intent.putExtra("searchToStoryid", searchToStoryid);
        context.startActivity(intent);
    }

    /**
     * Builds a bean holding only the product id, so the header and price stay mostly empty until
     * getDetailData's response replaces mProductData. With clear set, FLAG_ACTIVITY_CLEAR_TOP is
     * added to the intent.
     */
    public static void startActivity(Context context, int productid, boolean clear) {
        CommonProductsBean data = new CommonProductsBean();
        data.setProductid(productid);
        Intent intent = new Intent(context, VipProductDetailActivity.class);
        intent.putExtra("key_detail_data", data);
        intent.putExtra("isNeedToMid", false);
        if (clear) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    //从订单过来
    public static void startActivityOrderBuyed(Context context, CommonProductsBean data, String buyedIconUrl, String sourceCode) {
        // The buyed-order flag and icon URL are read back in initIntentData. The flag changes how
        // initppRecycleView lays out the child-product list.
        if (data == null) return;
        mSourceCode = sourceCode;
        Intent intent = new Intent(context, VipProductDetailActivity.class);
        intent.putExtra("key_detail_data", data);
        intent.putExtra("key_is_from_buyed_order", true);
        intent.putExtra("key_buyed_iconurl", buyedIconUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared before anything else because the field is static and may still hold a value from
        // an earlier instance.
        bVipCardExclude = false;
        super.onCreate(savedInstanceState);
        // Passes the application's window manager into WebView internals. onDestroy later passes
        // null to the same hook.
        setConfigCallback((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Runs first because every later step reads mProductData or isFromWeiKe.
        initIntentData();
        initViews();
        initClickLisenter();

        refreshBottomLayout();
        // The fragments must exist before getDetailData's response arrives, since
        // initAcitivtyContent calls mContentDescFragment.isFromWeiKe without a null check.
        initFragment();
        getDetailData();

        // Only sends a request when a user id is present; the like button's state is filled in
        // when that request answers.
        getCollections();

        MusicServiceUtil.addPlayingCallback(this);
    }

    private void initIntentData() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            // A missing extra leaves mProductData null, and the null check below then finishes the
            // activity. The other extras fall back to -1, false or null.
            mProductData = getIntent().getExtras().getParcelable("key_detail_data");
            searchToStoryid = getIntent().getExtras().getInt("searchToStoryid", -1);
            isNeedToMid = getIntent().getExtras().getBoolean("isNeedToMid", false);
            isFromBuyedOrder = getIntent().getExtras().getBoolean("key_is_from_buyed_order", false);
            buyedOrderIconUrl = getIntent().getExtras().getString("key_buyed_iconurl");
        }

        if (mProductData == null) {
            finish();
            return;
        }
        // Only consulted when VIP info exists; otherwise bVipCardExclude keeps the false value set
        // in onCreate.
        if (KaishuApplication.isHaveVipInfo()) {
            bVipCardExclude = KaishuApplication.inExluceFromVipCard(mProductData.getProductid());
        }

        int type = mProductData.getContenttype();
        // Types 4 and 7 take the isFromWeiKe branch and log mama_detail_show; every other type
        // logs vip_story_show with a fastjson payload holding the id and bought flag.
        if (type == 4 || type == 7) {
            isFromWeiKe = true;
            AnalysisBehaviorPointRecoder.mama_detail_show(
                    mProductData.getProductid(),
                    mProductData.isAlreadybuyed() ? "Y" : "N",
                    mSourceCode);
        } else {
            isFromWeiKe = false;
            com.alibaba.fastjson.JSONObject extra = new com.alibaba.fastjson.JSONObject();
            extra.put("product_id", mProductData.getProductid());
            extra.put("is_buyed", mProductData != null ? (mProductData.isAlreadybuyed() ? "Y" : "N") : "N");
            AnalysisBehaviorPointRecoder.vip_story_show(extra.toJSONString(), mSourceCode);
        }
    }

    private void initViews() {
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        ViewCompat.setElevation(appBarLayout, 1);

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);

        topIv = (SimpleDraweeView) findViewById(R.id.iv_top);
        mTopCountTv = (TextView) findViewById(R.id.tv_count);
        mTopGiftLayout = findViewById(R.id.layout_top_gift);
        mTopLikeLayout = findViewById(R.id.layout_top_like);
        backIcon = (ImageView) findViewById(R.id.title_back);
        midTextview = (TextView) findViewById(R.id.tv_title_center);
        // Kept invisible until initAcitivtyContent finds the product already bought.
        midTextview.setVisibility(View.INVISIBLE);
        shareIcon = (ImageView) findViewById(R.id.title_share);
        mIvAdBanner = (SimpleDraweeView) findViewById(R.id.iv_ad_banner);
        mBottomeLayout = (LinearLayout) findViewById(R.id.layout_bottom_action);

        mProductNameTv = (TextView) findViewById(R.id.tv_title);
        // Fills the title from the intent copy so it shows before the detail request returns.
        if (mProductData != null && !TextUtils.isEmpty(mProductData.getProductname())) {
            mProductNameTv.setText(mProductData.getProductname());
        }

        mPriceTv = (TextView) findViewById(R.id.tv_price);
        //画划线
        mHuaPriceTv = (TextView) findViewById(R.id.tv_real_price);
        // Setting both flags strikes through the original price and keeps antialiasing. Replacing
        // the flags without ANTI_ALIAS_FLAG would drop the smoothing.
        mHuaPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        mVipMemberTv = (TextView) findViewById(R.id.tv_vip_member);
        mVipMemberTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        mBuyStateTv = (TextView) findViewById(R.id.tv_buy_state);

        mIvLike = (LikeButton) findViewById(R.id.star_button);


        mListendLayout = findViewById(R.id.layout_listen);
        mListendTv = (TextView) findViewById(R.id.tv_listen_tip);
        mLastDayTv = (TextView) findViewById(R.id.tv_last_day);

        mRlTag = (RelativeLayout) findViewById(R.id.rl_tag);
        mTvTag1 = (TextView) findViewById(R.id.tv_tag1);
        mTvTag2 = (TextView) findViewById(R.id.tv_tag2);
        mTvTag3 = (TextView) findViewById(R.id.tv_tag3);

        vp = (NoScrollViewPager) findViewById(R.id.vp);
        tabLayout = (XTabLayout) findViewById(R.id.tab_layout);
        mLine = findViewById(R.id.line);
        mLlPriceLayout = (LinearLayout) findViewById(R.id.ll_price_layout);
    }

    private void initClickLisenter() {
        mTopGiftLayout.setOnClickListener(v -> giftFriend());

        // When no user is logged in, the toggle is reverted to the last known collection state, so
        // a tap cannot leave the button out of sync with the server.
        mIvLike.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                if (!TextUtils.isEmpty(KaishuApplication.getMasterUserId())) {
                    toLike();
                } else {
                    mIvLike.setLiked(isCollections);
                }
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                if (!TextUtils.isEmpty(KaishuApplication.getMasterUserId())) {
                    toUnLike();
                } else {
                    mIvLike.setLiked(isCollections);
                }
            }
        });

        shareIcon.setOnClickListener(v -> {
            popShareSheet();
        });

        // The buy button and the price area below start the same purchase dialog with identical
        // arguments, the same analytics JSON and no extra bundle.
        mBuyStateTv.setOnClickListener(v -> {
            if (mProductData == null) return;

            PayDialogMiffyActivity.startActivityForBuy(
                    VipProductDetailActivity.this,
                    mProductData,
                    0,
                    getUmPageName(),
                    null,
                    getAnalysisData());

        });

        mLlPriceLayout.setOnClickListener(v -> {
            if (mProductData == null) return;

            PayDialogMiffyActivity.startActivityForBuy(
                    VipProductDetailActivity.this,
                    mProductData,
                    0,
                    getUmPageName(),
                    null,
                    getAnalysisData());

        });

        // Example: with a total scroll range of 600, an offset of -300 gives 0.5 and bEXPANDED
        // becomes true, while -480 gives 0.2 and it becomes false.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                float expandPrecent = 1 - (Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange());
                bEXPANDED = expandPrecent > 0.3f;
            }
        });

        // The listen tip opens the purchase dialog with a bundle of analytics categories. The
        // first category is goods_detail for isFromWeiKe products and album_introduction
        // otherwise.
        mListendLayout.setOnClickListener(v -> {
            if (mProductData == null) return;

            String firstCategory = "album_introduction";
            if(isFromWeiKe) {
                firstCategory = "goods_detail";
            }
            Bundle b = new Bundle();
            b.putParcelable("vipdetaildata", mProductData);
            b.putString("activity_name", getTitleName());
            b.putString("source_code", mSourceCode);
            b.putString("first_category", firstCategory);
            b.putString("last_category", mProductData.getProductname());
            b.putString("source_category", "sales_popup");
            b.putString("source_last_category", "tingshutiyan");
            PayDialogMiffyActivity.startActivityForBuy(
                    VipProductDetailActivity.this,
                    mProductData,
                    0,
                    getUmPageName(),
                    b,
                    getAnalysisData());
        });

        tabLayout.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                // Checks the pager's current item rather than the selected tab's position, then
                // asks the story list fragment to refill its item data.
                if (vp.getCurrentItem() == 1
                        && mVipListFragment != null) {
                    mVipListFragment.setDetailItemData();
                }

            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {

            }
        });

        mIvAdBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps until showAd has stored a banner with a non-empty link.
                if(adBanner == null || TextUtils.isEmpty(adBanner.link)) return;
                CommonUtils.startWebView(VipProductDetailActivity.this, adBanner.link);
            }
        });
    }

    /**
     * Only expands while the static flag is set, i.e. after a bought product opened on the story
     * tab or toStoryList left the header open.
     */
    public void expandAppBar() {
        if (isListenClickAndUnRefreshType) {
            appBarLayout.setExpanded(true, true);
        }
    }

    public void leftStoryLayoutClick(StoryBean storyBean) {
        if (mVipListFragment != null) {
            mVipListFragment.leftDetailFreeStoryToLisen(storyBean);
        }
    }

    /**
     * Forwards the product to the story list fragment. Nothing happens when that fragment has not
     * been created.
     */
    private void setExcatllyProduct(CommonProductsBean productData) {
        if (mVipListFragment != null) {
            mVipListFragment.setExcatllyProduct(productData);
        }
    }

    /**
     * Avoids resetting the pager when it is already on the first page.
     */
    private void setZeroItm() {
        if (vp.getCurrentItem() != 0) {
            vp.setCurrentItem(0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On every finger lift the header snaps to a final state. Example: with a range of 400, a
        // y of -250 gives 0.625 and the header collapses; a y of -150 gives 0.375 and it expands.
        if(event.getAction() == MotionEvent.ACTION_UP){
            if(appBarLayout != null){
                // 滚动超过一半时折叠，否则展开
                if(Math.abs(appBarLayout.getY()) / (float)appBarLayout.getTotalScrollRange() > 0.5f) {
                    appBarLayout.setExpanded(false, true);
                }else{
                    appBarLayout.setExpanded(true, true);
                }
            }
        }
        // The event is always passed on, so child views still receive the touch after the snap is
        // requested.
        return super.dispatchTouchEvent(event);
    }

    private void initFragment() {
        // The lists are cleared first, but a fragment is only created and added while its field is
        // null. A second call therefore adds nothing new to mFragments.
        mFragments.clear();
        titles.clear();
        titles.add("详情");
        if(isFromWeiKe) {
            titles.add("微课");
        } else {
            titles.add("故事");
        }
        if (mContentDescFragment == null) {
            Bundle bundle = new Bundle();
            if (mProductData != null) {
                // The product id is passed as a string; a null product leaves the bundle empty.
                bundle.putString("good_p_id", mProductData.getProductid() + "");
            }
            mContentDescFragment = new NewDetailLeftFragment();
            mContentDescFragment.setArguments(bundle);
            mFragments.add(mContentDescFragment);
        }
        if (mVipListFragment == null) {
            mVipListFragment = new VipDetailMiddleStorysFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("vipdetaildata", mProductData);
            bundle.putString("source_code", mSourceCode);
            bundle.putInt("searchToStoryid", searchToStoryid);
            mVipListFragment.setArguments(bundle);
            mFragments.add(mVipListFragment);
        }
        if (myPagerAdapter == null) {
            myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), mFragments, titles);
        }
        vp.setAdapter(myPagerAdapter);
        // With only two pages, a limit of 1 keeps both fragments alive, so switching tabs does not
        // recreate the story list.
        vp.setOffscreenPageLimit(1);
        tabLayout.setupWithViewPager(vp);
        tabLayout.setTabMode(XTabLayout.MODE_FIXED);
    }

    /**
     * Falls back to a fixed title when the product or its name is missing. The result is also used
     * as the share title and as the activity name in the listen bundle.
     */
    protected String getTitleName() {
        if (mProductData != null && !TextUtils.isEmpty(mProductData.getProductname())) {
            return mProductData.getProductname();
        }
        return "童话小屋";
    }

    protected boolean isFragmentContainer() {
        return true;
    }

    /**
     * Bought products hide the purchase bar and show the base class's play bar; unbought ones do
     * the opposite.
     */
    private void refreshBottomLayout() {
        if (mProductData == null) return;

        if (mProductData.isAlreadybuyed()) {
            mBottomeLayout.setVisibility(View.GONE);
        } else {
            mBottomeLayout.setVisibility(View.VISIBLE);
        }

        boolean bBuyed = mProductData.isAlreadybuyed();
        if(bottomPlayBar != null){
            if (bBuyed) {
                bottomPlayBar.setVisibility(View.VISIBLE);
            } else {
                bottomPlayBar.setVisibility(View.GONE);
            }
        }

        // Label types 1 and 2 show the direct-purchase price area, while 3 and 4 hide it. Any
        // other value leaves the texts from the previous call in place.
        switch (mProductData.getVipLabelType()) {
            case 1:
                mBuyStateTv.setText("开通会员免费听");
                mVipMemberTv.setVisibility(View.GONE);

                mLlPriceLayout.setVisibility(View.VISIBLE);
                mPriceTv.setText(mProductData.getStringRealpriceWithoutYuan() + "元购买");
                mHuaPriceTv.setText("原价" + mProductData.getStringShowpriceWithoutYuan() + "元");
                // Example: with a reality price equal to the show price, such as 9.9 and 9.9, the
                // struck-through original price is hidden because there is no discount to show.
                if (mProductData.getRealityprice() == mProductData.getShowprice()) {
                    mHuaPriceTv.setVisibility(View.GONE);
                } else {
                    mHuaPriceTv.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                mBuyStateTv.setText("会员价" + CommonUtils.getNewFormatDouble(mProductData.getVipPrice()) + "元");
                mVipMemberTv.setVisibility(View.GONE);

                mLlPriceLayout.setVisibility(View.VISIBLE);
                mPriceTv.setText(mProductData.getStringRealpriceWithoutYuan() + "元购买");
                mHuaPriceTv.setText("原价" + mProductData.getStringShowpriceWithoutYuan() + "元");
                if (mProductData.getRealityprice() == mProductData.getShowprice()) {
                    mHuaPriceTv.setVisibility(View.GONE);
                } else {
                    mHuaPriceTv.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                mBuyStateTv.setText("开通会员免费听");
                mVipMemberTv.setVisibility(View.VISIBLE);
                // Type 3 shows the real price struck through in the member line instead of in the
                // price area.
                String str = "原价" + mProductData.getStringRealpriceWithoutYuan() + "元";
                mVipMemberTv.setText(str);

                mLlPriceLayout.setVisibility(View.GONE);
                break;
            case 4:
                mBuyStateTv.setText("会员专享" + CommonUtils.getNewFormatDouble(mProductData.getVipPrice()) + "元");
                mVipMemberTv.setVisibility(View.GONE);

                mLlPriceLayout.setVisibility(View.GONE);
                break;
        }

        // 存放完整的专辑信息信息
        mLlPriceLayout.setTag(mProductData);
        // Without VIP info, for isFromWeiKe products, or when the product is excluded from the VIP
        // card, the tip reads "试听" if auditicount is positive and "收听" otherwise. Otherwise the
        // VIP data supplies the tip and the remaining days, e.g. 12 becomes "剩12天".
        if(!KaishuApplication.isHaveVipInfo() ||
                isFromWeiKe || bVipCardExclude ){
            mLastDayTv.setVisibility(View.GONE);
            if(mProductData.getAuditicount()>0){
                mListendTv.setText("试听");
            }else{
                mListendTv.setText("收听");
            }
        }else{
            UserRightsData vipdata = KaishuApplication.getMasterUser().getVipData();
            // With no VIP data object, the tip and remaining-days views keep their earlier state.
            if(vipdata!= null){
                mLastDayTv.setVisibility(View.VISIBLE);
                if(TextUtils.isEmpty(vipdata.producthints)){
                    mListendTv.setText("畅听体验");
                }else{
                    mListendTv.setText(vipdata.producthints);
                }
                mLastDayTv.setText("剩" + vipdata.remaindays + "天");
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        freshPlayingIcon();
        // Refreshes the story list when returning to the second tab, unless a purchase handler
        // already refreshed it since the last resume.
        if (vp != null && vp.getCurrentItem() == 1 && mVipListFragment != null && !mBuyOk) {
            mVipListFragment.onRefresh(false);
        }
        mBuyOk = false;
    }

    @Override
    protected void onDestroy() {
        // Detaches the window manager from the WebView config hook before the activity goes away.
        setConfigCallback(null);
        super.onDestroy();
        lasterstoryid = -1;
        isMisListTag = false;
        // The back event must be logged before mSourceCode is cleared, because both events read
        // it.
        if(isFromWeiKe) {
            AnalysisBehaviorPointRecoder.mama_detail_back(mSourceCode);
        } else {
            AnalysisBehaviorPointRecoder.vip_story_back(mSourceCode);
        }
        mSourceCode = null;
        if (myAsyncTask != null) {
            // Cancels the task only if one was assigned.
            myAsyncTask.cancel(true);
        }
        MusicServiceUtil.removePlayingCallBack(this);
        bVipCardExclude = false;
    }


    @Subscribe
    public void onEventAllSubBuyed(VipDetailSubBuyedEvent vipDetailSubBuyedEvent) {
        mBuyOk = true;
        if (mProductData == null) {
            return;
        }

        mProductData.setAlreadybuy(1);
        int prodType = mProductData.getContenttype();
        if (prodType == 2 || prodType == 4) {
            StoryBean storyBean = mProductData.getStory_info();
            if (storyBean != null) {
                storyBean.setAlreadybuy(1);
            }
        }

        //礼物按钮
        if (isCanGift) {
            mTopGiftLayout.setVisibility(View.VISIBLE);
        } else {
            mTopGiftLayout.setVisibility(View.GONE);
        }
        //分享按钮
        if (mProductData.isShare == 1) {
            shareIcon.setVisibility(View.VISIBLE);
        } else {
            shareIcon.setVisibility(View.GONE);
        }

        setExcatllyProduct(mProductData);


        // Moves to the story tab before refreshing, so the now-playable list is what the user
        // sees.
        vp.setCurrentItem(1);
        if (prodType != 2 && prodType != 4) {
            if (mVipListFragment != null) {
                mVipListFragment.onRefresh(true);
            }
        }

        refreshBottomLayout();
        // Re-fetches the detail only to hand the fresh server copy to the story list fragment; the
        // header and mProductData are not updated by it.
        getNotRealDetailData();

        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(mProductData.getProductid());
        // The literal "222" passed here is the same one onEventpayOk checks orderNo against before
        // returning early. That keeps this class from handling its own re-posted event while other
        // subscribers still get the product ids.
        BusProvider.getInstance().post(new PayOkEvent(ids, "222"));
    }


    @Subscribe
    public void onEventpayOk(PayOkEvent payOkEvent) {//购买完成后刷新页面
        // Set before the early returns, so even an ignored payment event makes the next onResume
        // skip its list refresh.
        mBuyOk = true;
        if (mProductData == null || "222".equals(payOkEvent.orderNo)) return;
        List<Integer> data = payOkEvent.productids;
        if (data == null || data.size() == 0) {
            return;
        }

        // Only the first id in the event is compared. A match marks the whole product bought;
        // otherwise that id is treated as one of the child products in the horizontal list.
        if(mProductData.getProductid() == data.get(0)){
            mProductData.setAlreadybuy(1);
            int prodType = mProductData.getContenttype();
            if (prodType == 2 || prodType == 4) {
                StoryBean storyBean = mProductData.getStory_info();
                if(storyBean != null){
                    storyBean.setAlreadybuy(1);
                }
            }

            //礼物按钮
            if (isCanGift) {
                mTopGiftLayout.setVisibility(View.VISIBLE);
            } else {
                mTopGiftLayout.setVisibility(View.GONE);
            }

            if (mProductData.getChildproductinfo() != null
                    && mProductData.getChildproductinfo().list != null
                    && !mProductData.getChildproductinfo().list.isEmpty()
                    ) {
                // The child list view is looked up by id each time, and the adapter is touched
                // only if initppRecycleView has installed a WrapProductAdapter.
                RecyclerView rvList = (RecyclerView) findViewById(R.id.rv_list_by_horizontal);
                RecyclerView.Adapter adapter = rvList.getAdapter();
                if (adapter != null && adapter instanceof WrapProductAdapter) {
                    ((WrapProductAdapter) adapter).notifyAllBuyed();
                }
            }

        }else{
            if (mProductData.getChildproductinfo() != null
                    && mProductData.getChildproductinfo().list != null
                    && !mProductData.getChildproductinfo().list.isEmpty()
                    ) {
                RecyclerView rvList = (RecyclerView) findViewById(R.id.rv_list_by_horizontal);
                RecyclerView.Adapter adapter = rvList.getAdapter();
                if (adapter != null && adapter instanceof WrapProductAdapter) {
                    ((WrapProductAdapter) adapter).notifyItemChangeBuyed(data.get(0));
                }
            }
        }


        // The steps from here on run for every handled payment event, whether or not the first id
        // matched this product.
        if (appBarLayout != null) {
            appBarLayout.setExpanded(false);
        }
        if (mVipListFragment != null) {
            mVipListFragment.setExcatllyProduct(mProductData);
        }

        // Same tab switch and type 2 or 4 refresh rule as in onEventAllSubBuyed.
        vp.setCurrentItem(1);
        int prodType = mProductData.getContenttype();
        if (prodType != 2 && prodType != 4) {
            if (mVipListFragment != null) {
                mVipListFragment.onRefresh(true);
            }
        }

        refreshBottomLayout();
        if(mVipListFragment != null){
            mVipListFragment.onPlaybackStatusChanged();
        }
    }

    @Subscribe
    public void onEventCloseTop(ExpanCanCloseEvent event) {
        // Acts at most once per setting of the flag. The 800 ms delay postpones the switch back to
        // the first tab.
        if(!isListenClickAndUnRefreshType) return;
        isListenClickAndUnRefreshType = false;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setZeroItm();
            }
        }, 800);
    }

    @Override
    @Subscribe
    public void onEventPlayState(EXOPlayStateEvent event) {
        freshPlayingIcon();
    }

    @Subscribe
    public void onEventLoginOrOut(LoginOrOutEvent event) {
        // Login state changes the price, bought flag and collection state, so both the detail and
        // the collection list are fetched again.
        getDetailData();
        getCollections();
    }

    protected int getLayoutResId() {
        return R.layout.kaishu_activity_vip_detail;
    }

    public void collapseAppBar() {
        // Collapses only while the story tab is showing.
        if (vp != null && vp.getCurrentItem() == 1) {
            appBarLayout.setExpanded(false, true);
        }
    }

    public int getVisibleHeightForRecyclerViewInPx() {
        // Returns the decor view height minus the header height, e.g. 1920 - 600 gives 1320 px.
        return getWindow().getDecorView().getHeight() - (appBarLayout.getHeight() + 0);
    }

    /**
     * 请求详情数据
     */
    private void getDetailData() {
        if (mProductData == null) return;
        HttpRequestHelper.getProductDetail(mProductData.getProductid(), new JsonCallbackWrap<NewProductDetailBean>() {
            @Override
            public void onResponse(boolean isFromCache, NewProductDetailBean bean, Request request, @Nullable Response response) {
                super.onResponse(isFromCache, bean, request, response);
                // On success code with a non-null result, the steps run in a fixed order.
                // initAcitivtyContent replaces mProductData first, because initppRecycleView
                // builds its adapter from mProductData. The detail fragment then receives the same
                // result and the product info URL.
                if (!TextUtils.isEmpty(bean.code) && bean.code.equals(CommonUtils.RequestCode.SUCCESS_CODE)) {
                    NewProductDetailBean result = bean.result;
                    if (result != null) {
                        initAcitivtyContent(result.info, bean);

                        initppRecycleView(result.childproductinfo);

                        setDetailInfoData(result, HttpRequestHelper.getAPPACTIONPRODUCTINFOURL());
                    }
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                super.onError(isFromCache, call, response, e);
                // A failed request keeps the intent's partial data on screen and shows a network
                // error toast.
                ToastUtil.showMessage("网络异常!");
            }

            @Override
            public void onFinish() {
            }
        });
    }


    /**
     * Static because it runs from a launcher before any activity exists; it captures the launching
     * context for playback and the player screen.
     */
    private static void storyDeal(Context c, CommonProductsBean currentProductsBean, StoryBean playinfo) {
        HttpRequestHelper.getProductDetailList(currentProductsBean.getProductid(), new JsonCallbackWrap<StoryListBean>() {
            @Override
            public void onResponse(boolean isFromCache, StoryListBean bean, Request request, @Nullable Response response) {
                super.onResponse(isFromCache, bean, request, response);
                // 实际数据
                if (bean != null && bean.list != null && !bean.list.isEmpty()) {
                    List<StoryBean> playList = getRealPlayList(bean.list);
                    if (playList == null || playList.isEmpty()) {
                        return;
                    }
                    toPlayAudio(c, playList, currentProductsBean, playinfo);
                    return;
                }
            }
        });

    }

    /**
     * Example: for story ids [11, 12, 13] and audio id 12, j is 1, so playback starts at the
     * second entry with the product id recorded. With no matching id the loop ends and nothing
     * plays.
     */
    private static void toPlayAudio(Context context, List<StoryBean> allStories, CommonProductsBean originProduct, StoryBean audioInfo) {
        if (allStories == null || allStories.size() == 0 || audioInfo == null) return;
        for (int j = 0; j < allStories.size(); j++) {
            if (allStories.get(j).getStoryid() == audioInfo.getStoryid()) {
                // The album is cleared and the product id set so the player treats the queue as
                // this product's list.
                PlayingControlHelper.setAblumBean(null);
                PlayingControlHelper.setTitle(audioInfo.getStoryname());
                PlayingControlHelper.setPlayingList(allStories, j);
                PlayingControlHelper.setBelongProductId(originProduct.getProductid());
                PlayingControlHelper.play(context);
                StoryPlayerActivity.showFromProduct(context, String.valueOf(originProduct.getProductid()));
                break;
            }
        }
    }

    /**
     * Flattens every module's stories into one queue, dropping entries whose ispreparation is 1.
     * It returns when nothing is left, before toPlayAudio is called.
     */
    private static void operateModuleList(Context context, List<ModuleProductListBean> list, CommonProductsBean originProduct, StoryBean audioInfo) {
        List<StoryBean> allStories = new ArrayList<>();
        for (ModuleProductListBean module : list) {
            if (module.list != null && !module.list.isEmpty()) {
                for (StoryBean audio : module.list) {
                    if (audio.getIspreparation() != 1) {
                        allStories.add(audio);
                    }
                }
            }
        }
        if (allStories.isEmpty()) return;
        toPlayAudio(context, allStories, originProduct, audioInfo);
    }

    /**
     * Returns null for null or empty input. Otherwise it returns a new list without entries whose
     * ispreparation is 1, which may itself be empty, e.g. [1, 0, 1] by ispreparation gives one
     * entry.
     */
    private static List<StoryBean> getRealPlayList(List<StoryBean> stories) {
        if (stories != null && !stories.isEmpty()) {
            List<StoryBean> allStory = new ArrayList<>();
            for (StoryBean storyBean : stories) {
                if (storyBean.getIspreparation() != 1) {
                    allStory.add(storyBean);
                }
            }
            return allStory;
        }
        return null;
    }

    private void getNotRealDetailData() {
        // mProductData is dereferenced directly; the only shown caller checks it first.
        HttpRequestHelper.getProductDetail(mProductData.getProductid(), new JsonCallbackWrap<NewProductDetailBean>() {
            @Override
            public void onResponse(boolean isFromCache, NewProductDetailBean bean, Request request, @Nullable Response response) {
                super.onResponse(isFromCache, bean, request, response);
                if (!TextUtils.isEmpty(bean.code) && bean.code.equals(CommonUtils.RequestCode.SUCCESS_CODE)) {
                    // The response wraps its payload in a nested bean of the same type, so the
                    // variable is reused for the inner result.
                    bean = bean.result;
                    if (bean != null) {
                        setExcatllyProduct(bean.info);
                    }
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                super.onError(isFromCache, call, response, e);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Set from getIsgive() == 1 when detail data arrives. Both purchase handlers read it to show
     * or hide the gift button.
     */
    private boolean isCanGift = false;//是否可以赠送
    private void initAcitivtyContent(CommonProductsBean info, NewProductDetailBean bean) {
        // The server copy replaces the intent copy outright. A null info leaves mProductData null,
        // and later handlers check for that.
        mProductData = info;

        if (mProductData == null) return;
        midTextview.setText(getTitleName());

        // Both play bar adjustments are posted so they run after the current layout pass, once the
        // views reflect the new product.
        if (bottomPlayBar != null) {
            if (mProductData.isAlreadybuyed()) {
                bottomPlayBar.post(new Runnable() {
                    @Override
                    public void run() {
                        //底部播放条 的位置调整到mProductData刷新ok之后做。
                        autoAdjustPlayBarRemind();
                    }
                });
            } else {
                bottomPlayBar.post(new Runnable() {
                    @Override
                    public void run() {
                        doTransView(true);
                    }
                });
            }
        }

        int type = mProductData.getContenttype();
        if (type == 4 || type == 7) {
            isFromWeiKe = true;
        } else {
            isFromWeiKe = false;
        }
        // Requires initFragment to have run, which initContentView guarantees by calling it before
        // getDetailData.
        mContentDescFragment.isFromWeiKe(isFromWeiKe);
        showHeaderPic();

        if (!TextUtils.isEmpty(mProductData.getPlaycounttxt())) {
            mTopCountTv.setText(mProductData.getPlaycounttxt() + "次播放");
        }
        if (!TextUtils.isEmpty(mProductData.getProductname())) {
            setTitle(mProductData.getProductname());
            mProductNameTv.setText(mProductData.getProductname());
        }

        //刷新底部buy
        refreshBottomLayout();
        //非单独售卖
        if (mProductData != null && mProductData.getSellway() != 1
                && (mProductData.getParentId() != 0)
                ) {
            mBuyStateTv.setBackgroundResource(R.drawable.buy_detail_type_bottom_nodan_tip);
            mBuyStateTv.setText("非单独售卖");
        }
        //礼物按钮
        isCanGift = mProductData.getIsgive() == 1;
        // Bought products open on the story tab with the header collapsed, and set the static flag
        // so the next ExpanCanCloseEvent can return to details. isNeedToMid gives the same tab
        // without animation and without the flag.
        if (mProductData.isAlreadybuyed()) {
            midTextview.setVisibility(View.VISIBLE);
            vp.setCurrentItem(1);
            isListenClickAndUnRefreshType = true;
            appBarLayout.setExpanded(false,true);
        } else if (isNeedToMid) {
            vp.setCurrentItem(1);
            appBarLayout.setExpanded(false,false);
        } else {
            vp.setCurrentItem(0);
        }

        if (mVipListFragment != null) {
            mVipListFragment.onRefresh(true);
        }

        if (isCanGift) {
            mTopGiftLayout.setVisibility(View.VISIBLE);
        } else {
            mTopGiftLayout.setVisibility(View.GONE);
        }

        //分享
        if (mProductData.isShare == 1) {
            shareIcon.setVisibility(View.VISIBLE);
        } else {
            shareIcon.setVisibility(View.GONE);
        }

        // Tags arrive as one comma-separated string.
        showTag(mProductData.getTags());

        showAd(bean);


        // Rebuilds the second title with the story count appended, e.g. a count text of 20 gives
        // "故事20". The list handed to MyPagerAdapter in initFragment is refilled in place before
        // the adapter is notified.
        String countTile = mProductData.getTitlestorycount();
        titles.clear();
        titles.add("详情");
        if(isFromWeiKe) {
            titles.add("微课"+countTile);
        } else {
            titles.add("故事"+countTile);
        }
        if (myPagerAdapter != null) {
            myPagerAdapter.notifyDataSetChanged();
        }
    }

    // 头图：优先使用新封面，否则使用旧封面
    private void showHeaderPic() {
        if (mProductData == null) return;
        String coverurlnew = mProductData.getCoverurlnew();
        if (!TextUtils.isEmpty(coverurlnew)) {
            // The new cover uses a wider ratio of 1.785, so a 1080 px wide view is about 605 px
            // tall. The old cover uses 1.25, about 864 px tall. If both URLs are empty the image
            // is left as it was.
            topIv.setImageURI(Uri.parse(coverurlnew));
            topIv.setAspectRatio(1.785f);
        } else {
            String coverurl = mProductData.getCoverurl();
            if (!TextUtils.isEmpty(coverurl)) {
                topIv.setImageURI(Uri.parse(coverurl));
                topIv.setAspectRatio(1.25f);
            }
        }
    }

    // 模糊加载图片
    private void blur(Context context, SimpleDraweeView view, Uri uri) {
        try {
            // Builds a Fresco request whose postprocessor blurs the decoded image with the value
            // 70. Reusing the view's old controller lets Fresco swap the image without a new
            // controller hierarchy.
            BlurPostprocessor postprocessor = new BlurPostprocessor(context, 70);
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setPostprocessor(postprocessor).build();
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
            PipelineDraweeController controller = (PipelineDraweeController) builder
                    .setImageRequest(request)
                    .setOldController(view.getController())
                    .build();
            view.setController(controller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showAd(NewProductDetailBean bean) {
        // Expects a non-null result; getDetailData only calls this after checking it.
        NewProductDetailBean result = bean.result;

        List<AdBanner> adlist = result.adlist;
        // Only the first banner is used. A null or empty list leaves the banner view's visibility
        // and adBanner as they were.
        if (adlist != null && adlist.size() > 0) {
            adBanner = adlist.get(0);
            if (adBanner == null) {
                mIvAdBanner.setVisibility(View.GONE);
                return;
            }
            mIvAdBanner.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(adBanner.imgurl)) {
                mIvAdBanner.setImageURI(Uri.parse(adBanner.imgurl));
            }
        }
    }

    private void showTag(String merTag) {
        if (TextUtils.isEmpty(merTag)) {
            mRlTag.setVisibility(View.GONE);
            return;
        }
        // At most three tags are shown. Example: "abcdef,xy" shows "abcd" and "xy" and hides the
        // third slot, while ",,," splits to nothing and hides the whole row.
        String[] split = merTag.split(",");
        if (split == null || split.length <= 0) {
            mRlTag.setVisibility(View.GONE);
            return;
        }
        mRlTag.setVisibility(View.VISIBLE);
        mTvTag1.setVisibility(View.VISIBLE);
        mTvTag1.setText(getSubString(split[0]));
        if (split.length > 1) {
            mTvTag2.setVisibility(View.VISIBLE);
            mTvTag2.setText(getSubString(split[1]));
        } else {
            mTvTag2.setVisibility(View.GONE);
            // With one tag both later slots are hidden here; the next check hides the third slot
            // again.
            mTvTag3.setVisibility(View.GONE);
        }
        if (split.length > 2) {
            mTvTag3.setVisibility(View.VISIBLE);
            mTvTag3.setText(getSubString(split[2]));
        } else {
            mTvTag3.setVisibility(View.GONE);
        }
    }

    /**
     * Truncates to the first four characters, e.g. "abcdef" becomes "abcd". Empty or null input
     * becomes an empty string.
     */
    private String getSubString(String tag) {
        if (TextUtils.isEmpty(tag)) return "";
        if (tag.length() > 4) {
            tag = tag.substring(0, 4);
        }
        return tag;
    }

    private void setDetailInfoData(NewProductDetailBean bean, String urlDetailInfo) {
        if (mContentDescFragment != null) {
            mContentDescFragment.setDetailInfoData(bean, urlDetailInfo);
        }
    }

    /**
     * 分享
     */
    protected void popShareSheet() {
        if (mProductData == null) {
            return;
        }
        int contentType = mProductData.getContenttype();
        String url = "";

        // Content types 1, 3 and 7 use the album template and all others the story template. The
        // BBB and CCC placeholders are replaced next.
        if (contentType != 1 && contentType != 3 && contentType != 7) {
            url = HttpRequestHelper.getH5ShareRequestUrl() + "?type=story&id=BBB&storyName=CCC";
        } else {
            url = HttpRequestHelper.getH5ShareRequestUrl() + "?type=album&id=BBB&albumName=CCC";
        }
        // Example: content id 305 and name "A B" give id=305 and albumName=A+B, since URLEncoder
        // encodes a space as a plus sign.
        url = url.replace("BBB", mProductData.getContentid() + "");
        String albumName = mProductData.getProductname() == null ? "" : mProductData.getProductname();
        try {
            // If encoding fails, the raw name is used unencoded. A null product name is treated
            // as empty.
            albumName = URLEncoder.encode(albumName, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        url = url.replace("CCC", albumName);

        // The detail link uses the product id rather than the content id, with the same encoded
        // name.
        String productDetailh5Url = HttpRequestHelper.getH5VipDeatailShareRequestUrl() + "?type=" + contentType + "&id=" + mProductData.getProductid() + "&title=" + albumName;
        // Sharing needs an image, so an empty icon URL stops here with a toast.
        if (TextUtils.isEmpty(mProductData.getIconurl())) {
            ToastUtil.showMessage("分享图片链接为空");
            return;
        }
        UMImage image = new UMImage(context, mProductData.getIconurl());

        String title = mProductData.getProductname() + "";
        String descrip = mProductData.getSubhead();

        String actTile = getTitleName();
        String actCode = (isFromWeiKe ? "parenting-classes" : "vip-story");
        boolean isFromWeike = this.isFromWeiKe;
        // Only content type 7 is flagged as an album for the share sheet, although types 1 and 3
        // also use the album URL template.
        boolean isAlbum = (contentType == 7);
        ShareUtils.vipDeatailPopShareSheetAblum(VipProductDetailActivity.this, actTile, actCode, isFromWeike, isAlbum, url, title, descrip, productDetailh5Url, image);
    }



    /**
     * Returns the product id and bought flag as an org.json object, or null when there is no
     * product or a put fails. It goes to the purchase dialog as analytics data.
     */
    public JSONObject getAnalysisData() {
        if (mProductData == null) return null;
        JSONObject extra = new JSONObject();
        try {
            extra.put("product_id", mProductData.getProductid() + "");
            extra.put("is_buyed", mProductData.isAlreadybuyed() ? "Y" : "N");
            return extra;
        }catch (Exception e){
        }
        return null;
    }

    protected String getUmPageName() {
        return "购买详情页";
    }

    private void getCollections() {
        String masterUserId = KaishuApplication.getMasterUserId();
        if (TextUtils.isEmpty(masterUserId)) {
            return;
        }
        //请求收藏列表
        HttpRequestHelper.getCollections(masterUserId, new JsonCallbackWrap<CollectionsBean>() {
            @Override
            public void onResponse(boolean isFromCache, CollectionsBean bean, Request request, @Nullable Response response) {
                super.onResponse(isFromCache, bean, request, response);
                // isCollections is recomputed only when the response succeeds with a non-empty
                // list. A failed or empty response keeps the earlier value, which showLike then
                // applies.
                if (bean != null && bean.code != null) {
                    if (bean.code.equals(CommonUtils.RequestCode.SUCCESS_CODE) && bean.result != null) {
                        if (bean.result.list != null && !bean.result.list.isEmpty()) {
                            isCollections = false;
                            for (CommonProductsBean commonProductsBean : bean.result.list) {
                                // Returning here also skips showLike, so the button keeps its
                                // current state.
                                if (mProductData == null) return;
                                if (commonProductsBean.getProductid() == mProductData.getProductid()) {
                                    isCollections = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                // Runs for every response that gets this far, including ones without a usable
                // list.
                showLike();
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                super.onError(isFromCache, call, response, e);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    private void showLike() {
        mIvLike.setLiked(isCollections);
    }

    /**
     * Logs a send-gift event, with name and bought flag added for products that are not
     * isFromWeiKe, then opens the gift page. The gift page still opens if building the event's
     * JSON throws.
     */
    private void giftFriend() {
        //统计
        if (mProductData == null) return;
        JSONObject extra = new JSONObject();
        try {
            extra.put("product_id", mProductData.getProductid());
            if(isFromWeiKe) {
                AnalysisBehaviorPointRecoder.mama_detail_send_gift(extra.toString(),mSourceCode);
            } else {
                extra.put("product_name", mProductData.getProductname());
                extra.put("is_buyed",mProductData.isAlreadybuyed()?"Y":"N");
                AnalysisBehaviorPointRecoder.vip_story_send_gift(extra.toString(), mSourceCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VipGiftActivity.startActivityWithData(context, mProductData);
    }

    private void toLike() {
        if (mProductData == null) return;
        String masterUserId = KaishuApplication.getMasterUserId();
        if (TextUtils.isEmpty(masterUserId)) {
            return;
        }
        HttpRequestHelper.toLikeProduct(masterUserId, mProductData.getProductid() + "", new JsonCallbackWrap<NormalRespose>() {
            @Override
            public void onResponse(boolean isFromCache, NormalRespose normalRespose, Request request, @Nullable Response response) {
                super.onResponse(isFromCache, normalRespose, request, response);
                // On a response with a non-null request the local state is set at once, then the
                // collection list is fetched again to confirm it. An error leaves the button
                // toggled and shows a toast.
                if (request != null) {
                    isCollections = true;
                    getCollections();
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                super.onError(isFromCache, call, response, e);
                ToastUtil.showMessage("网络异常!");
            }

            @Override
            public void onFinish() {
            }
        });
    }

    private void toUnLike() {
        if (mProductData == null) return;
        String masterUserId = KaishuApplication.getMasterUserId();
        if (TextUtils.isEmpty(masterUserId)) {
            return;
        }
        HttpRequestHelper.toUnLikeProduct(masterUserId, mProductData.getProductid() + "", new JsonCallbackWrap<NormalRespose>() {
            @Override
            public void onResponse(boolean isFromCache, NormalRespose normalRespose, Request request, @Nullable Response response) {
                super.onResponse(isFromCache, normalRespose, request, response);
                // Mirrors toLike: the local state is cleared, then confirmed by re-fetching the
                // collection list.
                if (request != null) {
                    isCollections = false;
                    getCollections();
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                super.onError(isFromCache, call, response, e);
                ToastUtil.showMessage("网络异常!");
            }

            @Override
            public void onFinish() {
            }
        });
    }


    private void initppRecycleView(WrapProduct data) {
        // No child product data hides the whole section, while an empty list keeps the section but
        // hides its lines and list.
        if (data == null || data.list == null) {
            findViewById(R.id.ll_childproduct_list).setVisibility(View.GONE);
            return;
        }

        findViewById(R.id.ll_childproduct_list).setVisibility(View.VISIBLE);

        if (data.list.size() <= 0) {
            findViewById(R.id.v_line_ppcount).setVisibility(View.GONE);
            findViewById(R.id.v_line_bottom).setVisibility(View.GONE);
            findViewById(R.id.rv_list_by_horizontal).setVisibility(View.GONE);
            return;
        } else {
            findViewById(R.id.v_line_ppcount).setVisibility(View.VISIBLE);
            findViewById(R.id.v_line_bottom).setVisibility(View.VISIBLE);
            findViewById(R.id.rv_list_by_horizontal).setVisibility(View.VISIBLE);
        }

        // Orders opened from a purchase show the hint line in place of the count line.
        if (isFromBuyedOrder) {
            findViewById(R.id.v_line_hint).setVisibility(View.VISIBLE);
            findViewById(R.id.v_line_ppcount).setVisibility(View.GONE);
        } else {
            findViewById(R.id.v_line_hint).setVisibility(View.GONE);
        }


        TextView tvCount = (TextView) findViewById(R.id.tv_childproduct_count);
        // Example: three albums with a totalstorycount of 45 give "3个专辑, 共45个故事".
        tvCount.setText(data.list.size() + "个专辑, 共"+ data.totalstorycount + "个故事");

        RecyclerView rvList = (RecyclerView) findViewById(R.id.rv_list_by_horizontal);
        //提升加载性能，确保item布局大小固定，在添加或删除时不会改变RecyclerView本身的大小
        rvList.setHasFixedSize(true);
        //设置布局管理器，提供横向和纵向布局。
        if (rvList.getLayoutManager() == null) {
            rvList.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        }

        WrapProductAdapter adapter;
        if (rvList.getAdapter() == null) {
            adapter = new WrapProductAdapter(getContext(), mProductData, mProductData.getProductid(), isFromWeiKe ? "parenting-classes" : "vip-story");
            rvList.setAdapter(adapter);
        } else {
            adapter = (WrapProductAdapter) rvList.getAdapter();
        }

        if (data.list != null && data.list.size() > 0) {
            // This method only ever switches the adapter to all-bought, never back.
            if (mProductData != null && mProductData.isAlreadybuyed()) {
                adapter.setAllBuyed(true);
            }
            adapter.setListData(data.list, isFromBuyedOrder);
        }
    }

    public void setConfigCallback(WindowManager windowManager) {
        try {
            // Walks WebView's private fields mWebViewCore, mBrowserFrame and the static
            // sConfigCallback by their declared types, then sets that callback's mWindowManager.
            // Any missing field or access failure throws into the empty catch and the call does
            // nothing.
            Field field = WebView.class.getDeclaredField("mWebViewCore");
            field = field.getType().getDeclaredField("mBrowserFrame");
            field = field.getType().getDeclaredField("sConfigCallback");
            field.setAccessible(true);
            Object configCallback = field.get(null);

            // A null static callback means there is no object to update.
            if (null == configCallback) {
                return;
            }

            field = field.getType().getDeclaredField("mWindowManager");
            field.setAccessible(true);
            field.set(configCallback, windowManager);
        } catch (Exception e) {
        }
    }

    public void toStoryList() {
        // Already on the story tab, it only collapses the header.
        if (vp.getCurrentItem() == 1) {
            appBarLayout.setExpanded(false);
            return;
        } else {
            // Content types 2 and 4, or a set isMisListTag, collapse the header. Otherwise the
            // static flag is set so the header stays open and expandAppBar and onEventCloseTop
            // become active.
            if(isMisListTag || mProductData.getContenttype() == 2
                    || mProductData.getContenttype() == 4){
                appBarLayout.setExpanded(false);
            }else{
                isListenClickAndUnRefreshType = true;
            }
        }
        vp.setCurrentItem(1);
    }

    public void onCompletion(String storyId, int status, String other) {

    }

    public void onProgress(String storyId, int status, long now, long all) {

    }

    public void onError(String storyId, int status, String other) {

    }

    /**
     * The only playback callback that does work here: it forwards status changes to both fragments
     * so their playing indicators update.
     */
    public void onPlaybackStatusChanged(String storyId, int status, int showIconType) {
        if (mContentDescFragment != null) {
            mContentDescFragment.onPlaybackStatusChanged();
        }
        if(mVipListFragment != null){
            mVipListFragment.onPlaybackStatusChanged();
        }
    }

    public void onPlayBegin(String storyId, int status) {

    }

    public void onPlayOver() {

    }

    /**
     * A task type whose doInBackground does nothing and returns null; onDestroy cancels any
     * instance held in myAsyncTask.
     */
    private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
    }
}
