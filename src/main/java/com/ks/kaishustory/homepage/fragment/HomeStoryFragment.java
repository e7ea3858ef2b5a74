/*
 * Runs the home story tab. It builds a header with a looping ad banner, five nav buttons and a
 * float tip, and fills a six-column grid list from a paged layout service. Event-bus subscriptions
 * keep the login, VIP, red-dot, purchase and play-state views in step. onRefresh fires the UFO,
 * banner, nav and layout requests; each falls back to a cached JSON copy when offline or on error,
 * and the cached layout is parsed off the main thread by MyAsycnTask. A fresh layout starts a
 * popup chain: new-user and first-gift checks gate the once-a-day home ad, and the ad request's
 * completion gates the weekly achievement card. Preference flags, many keyed by user id, record
 * which popups were shown or closed.
 */
package com.ks.kaishustory.homepage.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.filedownloaderfinal.DownloaderManager;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.happy.lyrics.utils.TimeUtils;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.activity.impl.LoginActivity;
import com.ks.kaishustory.activity.impl.ProfileActivity;
import com.ks.kaishustory.activity.impl.SearchActivity;
import com.ks.kaishustory.adapter.hometab.HomeStoryRecyclerAdapter;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.fragment.impl.AbstractLinearRecycleViewFregmengTwinkling;
import com.ks.kaishustory.bean.AdBanner;
import com.ks.kaishustory.bean.AdBannerListData;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.bean.DayRecommendData;
import com.ks.kaishustory.bean.HomeAdverDataBean;
import com.ks.kaishustory.bean.HomeButtonItem;
import com.ks.kaishustory.bean.HomeButtonItemData;
import com.ks.kaishustory.bean.MasterUser;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.bean.StoryBeanListData;
import com.ks.kaishustory.bean.StoryCustomShowItem;
import com.ks.kaishustory.bean.StoryFirstGitfBean;
import com.ks.kaishustory.bean.StoryLayoutItem;
import com.ks.kaishustory.bean.UFODataBean;
import com.ks.kaishustory.bean.babyachi.BabyAchiDetailBean;
import com.ks.kaishustory.bean.babyachi.BabyAchiDetailBean.AchieveBean.DayBean;
import com.ks.kaishustory.bean.babyachi.BabyAchiDetailBean.AchieveBean.DayBean.FavoriteStoryBean;
import com.ks.kaishustory.bean.babyachi.BabyAchiDetailBean.AchieveBean.DayBean.TagsBean;
import com.ks.kaishustory.bean.vip.UserVip;
import com.ks.kaishustory.db.KSStoryDatabaseHelper;
import com.ks.kaishustory.event.AccountBindSuccessEvent;
import com.ks.kaishustory.event.ChoiceLabelFreshEvent;
import com.ks.kaishustory.event.EXOPlayStateEvent;
import com.ks.kaishustory.event.HomeFmLayoutTitle;
import com.ks.kaishustory.event.HomePageMyBuyedHaveResultEvent;
import com.ks.kaishustory.event.HuanyiHuanEvent;
import com.ks.kaishustory.event.InterestingFloatEvent;
import com.ks.kaishustory.event.LoginOrOutEvent;
import com.ks.kaishustory.event.ModifyIconAndName;
import com.ks.kaishustory.event.PayOkEvent;
import com.ks.kaishustory.event.ShowNewUserTipEvent;
import com.ks.kaishustory.fresco.FrescoUtils;
import com.ks.kaishustory.homepage.activity.HomeNewUserMaskActivity;
import com.ks.kaishustory.homepage.activity.MainTabActivity;
import com.ks.kaishustory.pages.member.activity.ManageAutoChargeActivity;
import com.ks.kaishustory.pages.mybuyed.MyBuyedActivity;
import com.ks.kaishustory.pages.storyplayer.StoryPlayerActivity;
import com.ks.kaishustory.playingcache.PlayingProgressCacheHelper;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.SimpleJsonRequest;
import com.ks.kaishustory.storyaudioservice.PlayingControlHelper;
import com.ks.kaishustory.utils.BabyAchievementUtils;
import com.ks.kaishustory.utils.BabyAchievementUtils.BitmapCreateCallback;
import com.ks.kaishustory.utils.BabyAchievementUtils.OnQrCodeCreateFinishCallback;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.DeviceUtils;
import com.ks.kaishustory.utils.ExchangeAnotherUtil;
import com.ks.kaishustory.utils.KaishuJumpUtils;
import com.ks.kaishustory.utils.KsDialogUtil;
import com.ks.kaishustory.utils.LogUtil;
import com.ks.kaishustory.utils.NetCacheUtils;
import com.ks.kaishustory.utils.SPUtils;
import com.ks.kaishustory.utils.vip.MemberUtils;
import com.ks.kaishustory.view.KsAvatarView;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.Subscribe;

/**
 * The list is paged. page counts loaded pages from 0, and bCanloadMore stops further pages once
 * one comes back empty. The same instance serves as click listener for the nav buttons, the float
 * tip and the banner, so header views route their taps through onClick and onItemClick.
 */
public class HomeStoryFragment extends AbstractLinearRecycleViewFregmengTwinkling<StoryCustomShowItem> implements View.OnClickListener, OnItemClickListener {
    /**
     * Hidden until getUFOData sees a positive count; its view tag carries the jump URL read by its
     * click listener.
     */
    private SimpleDraweeView mUfoIv;
    private KsAvatarView view_login_icon;
    private TextView view_login_name;

    private View point_mybuy_update;
    private SimpleDraweeView simple_yindao;
    private SimpleDraweeView moyimoView;
    /**
     * Holds the home ad dialog while it exists; the dismiss listener nulls it, so a later
     * showHomeAdverDialog builds a fresh dialog.
     */
    private DialogPlus dialogHomeAdver;
    private SimpleDraweeView iv_user_vip_tip;
    private TextView tv_remindday;

    private View xzs_float_tip;
    /**
     * Preference key for the float tip; a stored value of 100 hides the tip on later header
     * builds.
     */
    private static final String XZS_FLOAT_TIP_CLICK = "xzs_float_tip_click";

    /**
     * Remembered so initView can apply a URL that arrived before the view existed.
     */
    private String moyimoViewUrl;

    /**
     * Restarts automatic paging only if it is not already running, so repeated resumes do not
     * stack timers; 4000 ms matches the interval used in setupBannerView.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (convenientBanner != null && !convenientBanner.isTurning()) {
            convenientBanner.startTurning(4000);
        }
    }

    @Override
    public void onPause() {
        // Paging is stopped before the superclass pause so the banner does not keep turning while
        // the tab is off screen.
        if (convenientBanner != null && convenientBanner.isTurning()) {
            convenientBanner.stopTurning();
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    /**
     * Safe to call before initView; with no view yet found, the call is dropped rather than
     * remembered.
     */
    public void showMybuyUpdatePoint(boolean result) {
        if (point_mybuy_update == null) return;
        if (result) {
            point_mybuy_update.setVisibility(View.VISIBLE);
        } else {
            point_mybuy_update.setVisibility(View.GONE);
        }
    }

    /**
     * The message badge on the avatar: a dot, three dots when the home page has news as well, or
     * none. Called by MainTabActivity with the red-dot state.
     */
    public void showRedDot() {
        // An empty text gives a plain dot; showThreeRedDot reuses the same badge with three dots
        // as its text.
        setRedDot("");
    }

    public void showThreeRedDot() {
        setRedDot("···");
    }

    /**
     * Only hides the badge; the text set earlier stays and is replaced on the next show call.
     */
    public void hideRedDot() {
        if (getView() != null) {
            getView().findViewById(R.id.msg_red_view).setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing while the fragment has no view, so a badge requested before creation is not
     * shown later.
     */
    private void setRedDot(String text) {
        if (getView() != null) {
            TextView dot = (TextView) getView().findViewById(R.id.msg_red_view);
            dot.setText(text);
            dot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty URL is ignored and keeps the current animation. When the view already exists the
     * new GIF is applied at once; otherwise initView picks it up from moyimoViewUrl.
     */
    public void setUpMoyiMoIcon(String url) {
        if (!TextUtils.isEmpty(url)) {
            moyimoViewUrl = url;
            if (moyimoView != null) {
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(url)
                        .setAutoPlayAnimations(true)
                        .build();
                moyimoView.setController(controller);
            }
        }
    }

    @Override
    protected String getTitleStr() {
        return "";
    }

    @Override
    protected String getUmengPageName() {
        return "故事";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.xml_home_fragment_newlayout;
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        // The grid has six columns; each row's width comes from the adapter's span size, so an
        // item can take a full row (6) or a share of it.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 6);
        this.getRecyclerView().setLayoutManager(gridLayoutManager);
        wholeAdapter = new HomeStoryRecyclerAdapter(HomeStoryFragment.this);
        // Any failure or a missing adapter falls back to 6, which makes the item span the whole
        // row instead of breaking layout.
        final BaseQuickAdapter.SpanSizeLookup gridSpanSizeLookup = new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                try {
                    if (wholeAdapter != null) {
                        return wholeAdapter.getSpanSize(position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 6;
            }
        };
        wholeAdapter.setSpanSizeLookup(gridSpanSizeLookup);
        // Scrolling to the end calls onLoadMore on this fragment, which fetches the next page.
        wholeAdapter.setOnLoadMoreListener(this);
        // Lets the adapter's own touch listener see taps on inner item views.
        getRecyclerView().addOnItemTouchListener(wholeAdapter.innerItemListner);
        return wholeAdapter;
    }

    @Override
    protected void initView(View v) {
        super.initView(v);
        // The fragment instance survives a configuration change, so fields such as banners and
        // page keep their values.
        setRetainInstance(true);
        // Registration here is undone in onDestroyView; every @Subscribe method below depends on
        // it.
        BusProvider.getInstance().register(this);
        mUfoIv = (SimpleDraweeView) v.findViewById(R.id.iv_ufo_tag);
        if (mUfoIv != null) {
            mUfoIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the jump url is stored as tag once the ufo data has been loaded
                    Object url = v.getTag();
                    if (url instanceof String) {
                        KaishuJumpUtils.ufoJump(getContext(), (String) url);
                    }
                }
            });
        }

        moyimoView = (SimpleDraweeView) v.findViewById(R.id.simple_yindao_moyimo);
        // A bundled GIF is shown first; if setUpMoyiMoIcon already stored a URL, the next block
        // replaces it.
        Uri uri = Uri.parse("asset:///" + "home_story_fly" + ".gif");
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        moyimoView.setController(controller);
        moyimoView.setOnClickListener(this);
        if (!TextUtils.isEmpty(moyimoViewUrl)) {
            controller = Fresco.newDraweeControllerBuilder().setUri(moyimoViewUrl)
                    .setAutoPlayAnimations(true)
                    .build();
            moyimoView.setController(controller);
        }

        // Offline taps switch the host activity to its network error page when it is a
        // MainTabActivity; online, logged-in users open their profile and others the login screen.
        View.OnClickListener loginNameClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isNetworkAvailable()) {
                    if (getActivity() instanceof MainTabActivity) {
                        ((MainTabActivity) getActivity()).changeToNetErrorPage();
                    }
                    return;
                }
                if (KaishuApplication.isLogined()) {
                    ProfileActivity.start(getContext());
                } else {
                    LoginActivity.start(getContext());
                }
            }
        };
        view_login_icon = (KsAvatarView) v.findViewById(R.id.view_login_icon);
        view_login_name = (TextView) v.findViewById(R.id.view_login_name);
        view_login_name.setOnClickListener(loginNameClick);
        // The avatar repeats the name's rule with the checks in the opposite order: network first,
        // then login state.
        view_login_icon.setOnKsAvatarClickLisenter(new KsAvatarView.OnKsAvatarClickLisenter() {
            @Override
            public void onKsAvatarClickLisenter(View v, UserVip vip) {
                if (CommonUtils.isNetworkAvailable()) {
                    if (KaishuApplication.isLogined()) {
                        ProfileActivity.start(getContext());
                    } else {
                        LoginActivity.start(getContext());
                    }
                } else {
                    if (getActivity() instanceof MainTabActivity) {
                        ((MainTabActivity) getActivity()).changeToNetErrorPage();
                    }
                }
            }
        });

        v.findViewById(R.id.layout_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.start(_mActivity, "story");
            }
        });

        // Opening the purchases screen also clears the update dot and sends a button-click event.
        v.findViewById(R.id.btn_my_buyed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyBuyedActivity.startActivityWithOpenType(getContext(), null);
                showMybuyUpdatePoint(false);
                pointBtnClick("我的已购");
            }
        });
        point_mybuy_update = v.findViewById(R.id.point_mybuy_update);
        iv_user_vip_tip = (SimpleDraweeView) v.findViewById(R.id.iv_user_vip_tip);
        tv_remindday = (TextView) v.findViewById(R.id.tv_remindday);
        // With no item animator, the frequent notifyItemChanged calls from play-state and purchase
        // events redraw rows without change animations.
        if (getRecyclerView() != null) {
            getRecyclerView().setItemAnimator(null);
        }

        // A failure while inflating the header is only logged; setupBannerView then returns early
        // because convenientBanner stays null.
        try {
            creatHeaderView();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The banner is set up from whatever banners holds (null at first, which hides it) before
        // onRefresh loads real data.
        setupBannerView();
        addHeader();
        // onRefresh is skipped while hview is null, so the header is added before the first
        // refresh.
        onRefresh();
        // Counts home entries and may show the invitation dialog or the first-gift popup.
        checkNeedShowGetGiftTip();


        loginViewUpdate();
    }

    /**
     * Unregisters before the view goes away so no event touches destroyed views, resets the
     * application's bInitInterest flag, and cancels a pending cache parse.
     */
    @Override
    public void onDestroyView() {
        BusProvider.getInstance().unregister(this);
        KaishuApplication.bInitInterest = false;
        super.onDestroyView();
        if (myAsycnTask != null) {
            myAsycnTask.cancel(true);
        }
    }

    /**
     * Resets paging to the first page and fires all four loads. Each init method returns false
     * when offline (it then reads its cache) or when the request helper returns false; if any of
     * the three tracked calls is false, the refresh indicator is ended at once. The UFO request is
     * not tracked.
     */
    public void onRefresh() {
        if (hview != null) {
            page = 0;
            getUFOData();
            boolean bannerFromNet = initBanner();
            boolean navFromNet = getNavList();
            boolean recommendFromNet = initStoryRecommend();
            if (!bannerFromNet || !recommendFromNet || !navFromNet) {
                endFreshingView();
            }
        }
    }


    /**
     * Logged out: the prompt text depends on whether devicetag equals OLD_USER_TAG, and the VIP
     * pendant and expiry date are hidden. Logged in: avatar, nickname, VIP pendant and expiry line
     * follow the master user and MemberUtils.
     */
    private void loginViewUpdate() {
        if (view_login_name != null) {
            if (!KaishuApplication.isLogined()) {
                if (!"OLD_USER_TAG".equals(KaishuApplication.devicetag)) {
                    view_login_name.setText("首登领取见面礼");
                } else {
                    view_login_name.setText("登录查看宝贝成就");
                }
                iv_user_vip_tip.setVisibility(View.GONE);
                tv_remindday.setVisibility(View.GONE);
                view_login_icon.setLogoutNormalIcon();
            } else {
                MasterUser masterUser = KaishuApplication.getMasterUser();
                // With no master user, the views keep whatever they showed before.
                if (masterUser == null) {
                    return;
                }
                if (!TextUtils.isEmpty(masterUser.getHeadimgurl())) {
                    view_login_icon.setLoginNormalIcon();
                }

                if (!TextUtils.isEmpty(masterUser.getNickname())) {
                    view_login_name.setText(masterUser.getNickname() + "");
                } else {
                    view_login_name.setText("");
                }

                // Members get an active or an overdue pendant by MemberUtils.IsMemberAvailable();
                // users who never opened membership get no pendant.
                if (MemberUtils.isOpenedMember()) {
                    if (MemberUtils.IsMemberAvailable()) {
                        iv_user_vip_tip.setActualImageResource(R.drawable.pendant_vip);
                    } else {
                        iv_user_vip_tip.setActualImageResource(R.drawable.pendant_overdue);
                    }
                } else {
                    iv_user_vip_tip.setVisibility(View.GONE);
                }
                if (MemberUtils.isShowRemainDay()) {
                    tv_remindday.setVisibility(View.VISIBLE);
                    UserVip userVip = masterUser.userVip;
                    if (userVip != null) {
                        // The line joins serviceTime formatted with dateFormatYMDDOT, the card
                        // type string and a fixed suffix; with a null userVip the text view is
                        // shown with its old text.
                        tv_remindday.setText(TimeUtils.getStringByFormat(userVip.serviceTime, TimeUtils.dateFormatYMDDOT) + MemberUtils.getMemberCardTypeString() + "到期");
                    }
                } else {
                    tv_remindday.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * user_type is logined for signed-in users, otherwise new or old from the user_is_new
     * preference (default false, so old).
     */
    private void pointBtnClick(String buttonName) {
        JSONObject obj = new JSONObject();
        obj.put("button_name", buttonName);
        if (KaishuApplication.isLogined()) {
            obj.put("user_type", "logined");
        } else {
            Boolean isNew = (Boolean) SPUtils.get("user_is_new", false);
            if (isNew) {
                obj.put("user_type", "new");
            } else {
                obj.put("user_type", "old");
            }
        }
        AnalysisBehaviorPointRecoder.home_button_click(obj.toString());
    }

    @Subscribe
    public void onEventAccountBindSuc(AccountBindSuccessEvent event) {
        // Account binding changes server-side data, so the whole page is reloaded.
        onRefresh();
    }

    @Subscribe
    public void onEventModifyIconName(ModifyIconAndName events) {
        loginViewUpdate();
    }

    /**
     * Only the first item with layout 9 is considered, and the loop stops there even when
     * bCainiLike is false. i + 1 is passed as the position after that item.
     */
    @Subscribe
    public void onEventChoiceLabel(ChoiceLabelFreshEvent events) {
        if (null != wholeAdapter && wholeAdapter.getData() != null) {
            for (int i = 0; i < wholeAdapter.getData().size(); ++i) {
                StoryCustomShowItem item = (StoryCustomShowItem) wholeAdapter.getData().get(i);
                if (item != null && item.layout == 9) {
                    if (item.bCainiLike) {
                        ExchangeAnotherUtil.getCainiLikeListData_Tihuan_fromNet(wholeAdapter.getData(), item, i + 1);
                    }
                    break;
                }
            }
        }
    }

    @Subscribe
    public void onEventFMgetDataAsync(HomeFmLayoutTitle title) {
        // A debug log marker; the handler then redraws the whole list.
        LogUtil.e("9999999999");
        if (wholeAdapter != null && wholeAdapter.getData() != null) {
            wholeAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onEventHuanyiHuanEvent(HuanyiHuanEvent event) {
        // Ignores events with a negative start or an empty range before redrawing just those rows.
        if (wholeAdapter != null && event.startpos >= 0 && event.size > 0) {
            wholeAdapter.notifyItemRangeChanged(event.startpos, event.size);
        }
    }

    /**
     * Redraws the whole list, then also the first item of itemType 20002 from index 1 on; index 0
     * is never matched.
     */
    @Subscribe
    public void onEventInterestingFloatEvent(InterestingFloatEvent event) {
        LogUtil.e("777777777777777777777777");
        if (wholeAdapter != null && wholeAdapter.getData() != null) {
            wholeAdapter.notifyDataSetChanged();
            for (int i = 1; i < wholeAdapter.getData().size(); i++) {
                StoryCustomShowItem item = (StoryCustomShowItem) wholeAdapter.getData().get(i);
                if (item != null && item.itemType == 20002) {
                    wholeAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Subscribe
    public void onEventLoginOrOut(LoginOrOutEvent events) {
        loginViewUpdate();
    }

    @Subscribe
    public void onEventMyBuyGetDataAsync(HomePageMyBuyedHaveResultEvent event) {
        if (wholeAdapter != null) {
            wholeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * States 1, 2 and 3 each redraw the rows for event.voiceId; any other state is ignored.
     */
    @Subscribe
    public void onEventPlayState(EXOPlayStateEvent event) {
        if (wholeAdapter != null) {
            if (event.state == 3) {
                LogUtil.e(event.voiceId + "匹配***********");
                wholeAdapter.notifyItemChangeListned(event.voiceId);
            } else if (event.state == 1) {
                wholeAdapter.notifyItemChangeListned(event.voiceId);
            } else if (event.state == 2) {
                wholeAdapter.notifyItemChangeListned(event.voiceId);
            }
        }
    }

    /**
     * Null or empty id lists are dropped. The adapter marks the products bought, then each id
     * above 0 is marked in the story database and, when the downloader is ready, in its story and
     * album records.
     */
    @Subscribe
    public void onEventpayOk(PayOkEvent event) {
        List<Integer> productids = event.productids;
        if (productids == null || productids.size() == 0) {
            return;
        }
        if (null != wholeAdapter) {
            wholeAdapter.notifyItemChangeBuyed(productids);
        }

        for (int i = 0; i < productids.size(); i++) {
            KSStoryDatabaseHelper dbHelper = KSStoryDatabaseHelper.getInstance();
            if (dbHelper != null && productids.get(i) > 0) {
                dbHelper.setStoryAlreadBuyedInProduct(productids.get(i));
            }

            DownloaderManager downloaderManager = DownloaderManager.getInstance();
            if (downloaderManager != null && downloaderManager.isReady() && productids.get(i) > 0) {
                downloaderManager.setStoryAlreadBuyedInProduct(productids.get(i));
                downloaderManager.setAblumAlreadBuyedInProduct(productids.get(i));
            }
        }
    }

    /**
     * Checks the second layout item when there are two or more, otherwise the first. The mask
     * screen opens only if that item is an album with its album set and the event asks for a
     * dialog. existNewUserData is stored for every non-null event.
     */
    @Subscribe
    public void onEventShowNewUserTip(ShowNewUserTipEvent event) {
        if (event != null) {
            List<StoryLayoutItem> infos = event.content;
            if (infos != null) {
                StoryLayoutItem item = null;
                if (infos.size() > 1) {
                    item = infos.get(1);
                } else if (infos.size() > 0) {
                    item = infos.get(0);
                }
                if (item != null && "ablum".equals(item.contenttype) && item.ablum != null) {
                    if (event.showDialog) {
                        HomeNewUserMaskActivity.start(getActivity(), event.content);
                    }
                }
            }
            existNewUserData = event.existNewUserData;
        }
    }

    /**
     * Read by HomeAdverFromServer: while true for a logged-out user who has not seen the new-user
     * tip, the home ad is skipped.
     */
    private boolean existNewUserData;

    /**
     * The stored counter is read and then incremented on every call. Example: entries 1, 2 and 3
     * read 0, 1 and 2, so the invitation appears only on the third entry when logged out; after
     * that the count never reads 2 again.
     */
    private void checkNeedShowGetGiftTip() {
        int count = (int) SPUtils.get("key_into_home_count", 0);
        SPUtils.put("key_into_home_count", count + 1);
        if (count == 2 && !KaishuApplication.isLogined()) {
            ViewHolder holder = new ViewHolder(R.layout.dialog_auth_invitation);
            final DialogPlus dialog = DialogPlus.newDialog(getContext())
                    .setContentHolder(holder)
                    .setContentBackgroundResource(0)
                    .setGravity(Gravity.CENTER)
                    .setOnDismissListener(null)
                    .setOnCancelListener(null)
                    .setExpanded(false)
                    .setCancelable(true)
                    .create();
            dialog.findViewById(R.id.invite1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    LoginActivity.start(getContext());
                }
            });
            AnalysisBehaviorPointRecoder.layer_show_460("home", "领见面礼");
            dialog.show();
        }
        // A logged-in entry marks the new-user tip as seen, which opens the first gate in
        // HomeAdverFromServer.
        if (KaishuApplication.isLogined()) {
            SPUtils.put("key_has_show_new_user_tip", true);
        }
        if (KaishuApplication.isLogined()) {
            MasterUser masterUser = KaishuApplication.getMasterUser();
            // Both flags are keyed by user id, so each account on the device gets its own
            // first-gift check.
            boolean hasShowGitf = (boolean) SPUtils.get("key_has_show_kaishu_first_gitf" + masterUser.getUserid(), false);
            boolean isNew = (boolean) SPUtils.get("user_is_new" + masterUser.getUserid(), false);
            if (isNew && !hasShowGitf) {
                showKaishuTheFirstGift();
            }
        }
    }

    /**
     * ufo data
     */
    private void getUFOData() {
        // The icon is shown only when the response has a positive totopcount. It uses the server
        // logo or the bundled ufo1 image and stores h5url as the view tag for the click listener;
        // an error hides it.
        HttpRequestHelper.getUFOInfo(new SimpleJsonRequest.SimpleRequestCallback() {
            @Override
            public void onResponse(Object json) {
                UFODataBean bean = (UFODataBean) json;
                if (mUfoIv == null) return;
                if (bean != null && bean.result != null && bean.result.totopcount > 0) {
                    mUfoIv.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(bean.result.logo)) {
                        mUfoIv.setImageURI(bean.result.logo);
                    } else {
                        mUfoIv.setActualImageResource(R.drawable.ufo1);
                    }
                    mUfoIv.setTag(bean.result.h5url);
                } else {
                    mUfoIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                if (mUfoIv == null) return;
                mUfoIv.setVisibility(View.GONE);
            }
        });
    }

    /**
     * firstly get nav list data origin true in net origin false in cache
     *
     * @return 结果
     */
    private boolean getNavList() {
        // there is no net then get from cache
        if (!CommonUtils.isNetworkAvailable()) {
            restoreHomeItemsFromeCache();
            return false;
        }

        boolean result = false;
        result = HttpRequestHelper.getHomeStoryNavList(new SimpleJsonRequest.SimpleRequestCallback() {
            @Override
            public void onResponse(Object object) {
                HomeButtonItemData data = (HomeButtonItemData) object;
                if (data != null && data.errcode == 0 && data.result != null && data.result.getList() != null && !data.result.getList().isEmpty()) {
                    List<HomeButtonItem> itemList = data.result.getList();
                    // Bounded by both lists, so at most five buttons are filled; extra server
                    // items are ignored and unused buttons keep their layout defaults.
                    for (int i = 0; i < itemList.size() && i < homebutonIVArray.size(); i++) {
                        HomeButtonItem item = itemList.get(i);
                        setNavViews(item, i);
                        // the float tip jumps to the first nav item
                        if (i == 0 && xzs_float_tip != null) {
                            xzs_float_tip.setTag(item);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                // On a failed request the last cached nav list is used instead.
                restoreHomeItemsFromeCache();
            }
        });

        return result;
    }

    /**
     * Reads the cached JSON; an empty string, a non-zero errcode or an empty list leaves the
     * buttons untouched.
     */
    private void restoreHomeItemsFromeCache() {
        String jsonString = NetCacheUtils.getHomeVipListCache(null);
        if (!TextUtils.isEmpty(jsonString)) {
            HomeButtonItemData dayRecommendData = HomeButtonItemData.parse(jsonString);
            if (dayRecommendData != null && dayRecommendData.errcode == 0 && dayRecommendData.result != null) {
                if (dayRecommendData.result.getList() != null && !dayRecommendData.result.getList().isEmpty()) {
                    List<HomeButtonItem> itemList = dayRecommendData.result.getList();
                    for (int i = 0; i < itemList.size(); i++) {
                        if (i >= homebutonIVArray.size()) {
                            break;
                        }
                        HomeButtonItem item = itemList.get(i);
                        setNavViews(item, i);

                        // the float tip jumps to the first nav item
                        if (i == 0 && xzs_float_tip != null) {
                            xzs_float_tip.setTag(item);
                        }
                    }
                }
            }
        }
    }

    /**
     * set nav views
     *
     * @param item
     * @param index
     */
    private void setNavViews(HomeButtonItem item, int index) {
        // A null item leaves the slot as it was. An empty iconurl keeps the previous image; a .gif
        // URL goes through FrescoUtils' GIF binding, anything else is loaded as a still image. The
        // group's tag is what onClick reads to jump.
        if (item == null) return;
        if (!TextUtils.isEmpty(item.iconurl)) {
            if (!item.iconurl.endsWith(".gif")) {
                homebutonIVArray.get(index).setImageURI(item.iconurl);
            } else {
                FrescoUtils.bindgifFromResource(homebutonIVArray.get(index), item.iconurl);
            }
        }
        homebutonTVArray.get(index).setText(item.title);
        homebutonGroupArray.get(index).setTag(item);

        SimpleDraweeView ivTag = homebutonIvTagArray.get(index);
        // The small badge over a button is shown only when a tag image URL is present.
        if (TextUtils.isEmpty(item.tagurl)) {
            ivTag.setVisibility(View.GONE);
        } else {
            ivTag.setVisibility(View.VISIBLE);
            ivTag.setImageURI(item.tagurl);
        }
    }

    /**
     * firstly get banner list data origin true in net origin false in cache
     *
     * @return 结果
     */
    private boolean initBanner() {
        // there is no net then get from cache
        if (!CommonUtils.isNetworkAvailable()) {
            restoreBannerFromCache();
            return false;
        }

        boolean result = false;
        result = HttpRequestHelper.adList(new SimpleJsonRequest.SimpleRequestCallback() {
            @Override
            public void onResponse(Object object) {
                AdBannerListData data = (AdBannerListData) object;
                if (data != null && data.errcode == 0 && data.result != null) {
                    // Network results are filtered to types KaishuJumpUtils can open before the
                    // banner is rebuilt.
                    banners = getRealList(data.result.list);
                    setupBannerView();
                }
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                restoreBannerFromCache();
            }
        });

        return result;
    }

    /**
     * Cached banners are parsed and shown the same way as network ones, without the type filter
     * step.
     */
    private void restoreBannerFromCache() {
        String jsonString = NetCacheUtils.adListCache(null);
        if (!TextUtils.isEmpty(jsonString)) {
            AdBannerListData dayRecommendData = AdBannerListData.parse(jsonString);
            if (dayRecommendData != null && dayRecommendData.errcode == 0 && dayRecommendData.result != null) {
                banners = dayRecommendData.result.list;
                setupBannerView();
            }
        }
    }

    /**
     * Keeps only banners whose content type and id are supported, in their original order; if none
     * pass, the list is empty and setupBannerView hides the banner.
     */
    private List<AdBanner> getRealList(List<AdBanner> list) {
        ArrayList<AdBanner> results = new ArrayList<>();
        for (AdBanner bean : list) {
            if (KaishuJumpUtils.isSupportedType(bean.contenttype, bean.contentid)) {
                results.add(bean);
            }
        }
        return results;
    }

    /**
     * firstly get data in net origin true in cache origin false
     */
    private boolean initStoryRecommend() {
        // 无网络的时候使用缓存
        if (!CommonUtils.isNetworkAvailable()) {
            restoreDayRecommendFromeCache();
            return false;
        }

        boolean result = false;
        result = HttpRequestHelper.homeFixableLayout(new SimpleJsonRequest.SimpleRequestCallback() {
            @Override
            public void onResponse(Object object) {
                // The fragment may be detached by the time the response arrives; no views are
                // touched then.
                if (getActivity() == null) {
                    return;
                }
                DayRecommendData data = (DayRecommendData) object;
                if (data == null || data.errcode != 0 || data.result == null) {
                    endFreshingView();
                    restoreDayRecommendFromeCache();
                    return;
                }
                bCanloadMore = true;
                page = 0;
                adapterFresh(StoryCustomShowItem.create(data.result, page));
                HomeAdverFromServer();
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                endFreshingView();
                restoreDayRecommendFromeCache();
            }
        });
        return result;
    }

    /**
     * Five fixed nav slots; the four parallel lists below hold these views by index so slot i is
     * filled as a unit.
     */
    private View homebutton_group1;
    private View homebutton_group2;
    private View homebutton_group3;
    private View homebutton_group4;
    private View homebutton_group5;
    private SimpleDraweeView homebutton_iv1;
    private SimpleDraweeView homebutton_iv2;
    private SimpleDraweeView homebutton_iv3;
    private SimpleDraweeView homebutton_iv4;
    private SimpleDraweeView homebutton_iv5;

    private TextView homebutton_tv1;
    private TextView homebutton_tv2;
    private TextView homebutton_tv3;
    private TextView homebutton_tv4;
    private TextView homebutton_tv5;

    private SimpleDraweeView homebutton_tag1;
    private SimpleDraweeView homebutton_tag2;
    private SimpleDraweeView homebutton_tag3;
    private SimpleDraweeView homebutton_tag4;
    private SimpleDraweeView homebutton_tag5;

    private ConvenientBanner convenientBanner;
    /**
     * The four lists share indices, so index i in each list belongs to the same nav button.
     */
    private ArrayList<View> homebutonGroupArray;
    private ArrayList<SimpleDraweeView> homebutonIVArray;
    private ArrayList<TextView> homebutonTVArray;
    private ArrayList<SimpleDraweeView> homebutonIvTagArray;


    /**
     * Inflated with no parent, so the layout params are set by hand to full width and wrap-content
     * height.
     */
    private void creatHeaderView() {
        View headerViewRoot = LayoutInflater.from(getContext()).inflate(R.layout.layout_home_header_group, null, false);
        headerView = headerViewRoot;
        headerView.setLayoutParams(new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.WRAP_CONTENT));
        convenientBanner = (ConvenientBanner) headerViewRoot.findViewById(R.id.convenientBanner);


        // record xzs float tip
        xzs_float_tip = headerViewRoot.findViewById(R.id.xzs_float_tip);
        int xzsFloatTipClick = (int) SPUtils.get(XZS_FLOAT_TIP_CLICK, 0);
        // The tip stays visible until a click stores 100 under XZS_FLOAT_TIP_CLICK.
        if (xzsFloatTipClick != 100) {
            xzs_float_tip.setVisibility(View.VISIBLE);
        } else {
            xzs_float_tip.setVisibility(View.GONE);
        }

        // init nav viewes
        homebutton_iv1 = (SimpleDraweeView) headerViewRoot.findViewById(R.id.homebutton_iv1);
        homebutton_iv2 = (SimpleDraweeView) headerViewRoot.findViewById(R.id.homebutton_iv2);
        homebutton_iv3 = (SimpleDraweeView) headerViewRoot.findViewById(R.id.homebutton_iv3);
        homebutton_iv4 = (SimpleDraweeView) headerViewRoot.findViewById(R.id.homebutton_iv4);
        homebutton_iv5 = (SimpleDraweeView) headerViewRoot.findViewById(R.id.homebutton_iv5);

        homebutton_tv1 = (TextView) headerViewRoot.findViewById(R.id.homebutton_tv1);
        homebutton_tv2 = (TextView) headerViewRoot.findViewById(R.id.homebutton_tv2);
        homebutton_tv3 = (TextView) headerViewRoot.findViewById(R.id.homebutton_tv3);
        homebutton_tv4 = (TextView) headerViewRoot.findViewById(R.id.homebutton_tv4);
        homebutton_tv5 = (TextView) headerViewRoot.findViewById(R.id.homebutton_tv5);

        homebutton_tag1 = (SimpleDraweeView) headerViewRoot.findViewById(R.id.homebutton_tag1);
        homebutton_tag2 = (SimpleDraweeView) headerViewRoot.findViewById(R.id.homebutton_tag2);
        homebutton_tag3 = (SimpleDraweeView) headerViewRoot.findViewById(R.id.homebutton_tag3);
        homebutton_tag4 = (SimpleDraweeView) headerViewRoot.findViewById(R.id.homebutton_tag4);
        homebutton_tag5 = (SimpleDraweeView) headerViewRoot.findViewById(R.id.homebutton_tag5);

        homebutton_group1 = headerViewRoot.findViewById(R.id.homebutton_group1);
        homebutton_group2 = headerViewRoot.findViewById(R.id.homebutton_group2);
        homebutton_group3 = headerViewRoot.findViewById(R.id.homebutton_group3);
        homebutton_group4 = headerViewRoot.findViewById(R.id.homebutton_group4);
        homebutton_group5 = headerViewRoot.findViewById(R.id.homebutton_group5);

        homebutonIVArray = new ArrayList<>();
        homebutonIVArray.add(homebutton_iv1);
        homebutonIVArray.add(homebutton_iv2);
        homebutonIVArray.add(homebutton_iv3);
        homebutonIVArray.add(homebutton_iv4);
        homebutonIVArray.add(homebutton_iv5);

        homebutonTVArray = new ArrayList<>();
        homebutonTVArray.add(homebutton_tv1);
        homebutonTVArray.add(homebutton_tv2);
        homebutonTVArray.add(homebutton_tv3);
        homebutonTVArray.add(homebutton_tv4);
        homebutonTVArray.add(homebutton_tv5);

        homebutonIvTagArray = new ArrayList<>();
        homebutonIvTagArray.add(homebutton_tag1);
        homebutonIvTagArray.add(homebutton_tag2);
        homebutonIvTagArray.add(homebutton_tag3);
        homebutonIvTagArray.add(homebutton_tag4);
        homebutonIvTagArray.add(homebutton_tag5);

        homebutonGroupArray = new ArrayList<>();
        homebutonGroupArray.add(homebutton_group1);
        homebutonGroupArray.add(homebutton_group2);
        homebutonGroupArray.add(homebutton_group3);
        homebutonGroupArray.add(homebutton_group4);
        homebutonGroupArray.add(homebutton_group5);

        homebutton_group1.setOnClickListener(this);
        homebutton_group2.setOnClickListener(this);
        homebutton_group3.setOnClickListener(this);
        homebutton_group4.setOnClickListener(this);
        homebutton_group5.setOnClickListener(this);
        xzs_float_tip.setOnClickListener(this);
    }

    /**
     * Null until a banner load finishes; setupBannerView and onItemClick both read it.
     */
    private List<AdBanner> banners = null;


    /**
     * No banners hides the view. One banner is shown without looping or indicator dots; two or
     * more get dots, looping and a 4000 ms auto-turn. Exceptions from the banner library are
     * logged and leave the view as it was.
     */
    private void setupBannerView() {
        if (null == convenientBanner) return;

        if (banners == null || banners.size() == 0) {
            convenientBanner.setVisibility(View.GONE);
            return;
        }
        try {
            convenientBanner.setVisibility(View.VISIBLE);
            if (banners.size() < 2) {
                convenientBanner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
                    @Override
                    public LocalImageHolderView createHolder() {
                        return new LocalImageHolderView();
                    }
                }, banners).setOnItemClickListener(this);
                convenientBanner.setCanLoop(false);
            } else {
                convenientBanner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
                    @Override
                    public LocalImageHolderView createHolder() {
                        return new LocalImageHolderView();
                    }
                }, banners)
                        .setPageIndicator(new int[]{R.drawable.home_dot_navigation_unselect, R.drawable.home_dot_navigation_select})
                        .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                        .setOnItemClickListener(this);
                convenientBanner.setCanLoop(true);
                convenientBanner.startTurning(4000);
            }

            convenientBanner.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Positions outside the list and banners with no contenttype are ignored. A valid click sends
     * title, adid, contenttype and the position, then jumps.
     */
    @Override
    public void onItemClick(int position) {
        //点击回调
        if (banners != null && banners.size() > position) {
            AdBanner jumpBanner = banners.get(position);
            if (jumpBanner != null && jumpBanner.contenttype != null) {
                JSONObject obj = new JSONObject();
                obj.put("title", jumpBanner.title);
                obj.put("adid", jumpBanner.adid);
                obj.put("contenttype", jumpBanner.contenttype);
                obj.put("subscript", position);
                AnalysisBehaviorPointRecoder.home_banner(obj.toString());
                KaishuJumpUtils.homeTopJumpLoopAdBanner(getContext(), jumpBanner, "home");
            }
        }
    }


    /**
     * Asks for page + 1 with a page size of 20 and lastlayoutid. page advances only after a good
     * response. Example: page is 0, page 1 returns items, page becomes 1; if page 2 then comes
     * back empty, bCanloadMore turns false and the next call only completes the load-more view.
     */
    @Override
    public void onLoadMore() {
        if (!bCanloadMore) {
            adapterLoadComplete();
            return;
        }
        HttpRequestHelper.homeFixableLayoutNextPage(page + 1, 20, lastlayoutid, new SimpleJsonRequest.SimpleRequestCallback() {
            @Override
            public void onResponse(Object object) {
                if (getActivity() == null) {
                    return;
                }
                DayRecommendData resultdata = (DayRecommendData) object;
                if (resultdata == null || resultdata.errcode != 0 || resultdata.result == null) {
                    endFreshingView();
                    adapterLoadError();
                    return;
                }
                endFreshingView();
                List<StoryCustomShowItem> customShowItems = StoryCustomShowItem.create(resultdata.result, page + 1);
                // A null or empty page ends paging, and no request is made until a refresh sets
                // bCanloadMore again.
                bCanloadMore = customShowItems != null && !customShowItems.isEmpty();
                page = page + 1;
                adapterLoadMore(customShowItems);
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                endFreshingView();
                adapterLoadError();
            }
        });
    }


    /**
     * Each time the tab becomes visible for a logged-in user after creation, the first-gift popup
     * and the achievement card are checked again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser && isCreated() && KaishuApplication.isLogined()) {
            MasterUser masterUser = KaishuApplication.getMasterUser();
            if (masterUser != null) {
                boolean hasShowGitf = (boolean) SPUtils.get("key_has_show_kaishu_first_gitf" + masterUser.getUserid(), false);
                boolean isNew = (boolean) SPUtils.get("user_is_new" + masterUser.getUserid(), false);
                if (isNew && !hasShowGitf) {
                    showKaishuTheFirstGift();
                }
                checkNeedshowBabyAchievementDialog();
            }
        }
    }

    /**
     * Only supported content types are shown. The dialog fills the screen below the status bar,
     * sits at the top and cannot be cancelled by back or outside taps, so the close button or the
     * image is the way out. The close and image listeners are set on each call.
     */
    protected void showHomeAdverDialog(final AdBanner bean) {

        if (KaishuJumpUtils.isSupportedType(bean.contenttype, bean.contentid)) {

            ViewHolder holder = new ViewHolder(R.layout.dialog_home_advertise);

            if (getActivity() != null) {
                JSONObject obj = new JSONObject();
                obj.put("title", bean.title);
                obj.put("contentId", bean.contentid);
                obj.put("contenttype", bean.contenttype);
                final String extra = obj.toString();
                if (dialogHomeAdver == null) {
                    Activity activity = getActivity();
                    // Example: a 1920 px display with a 60 px status bar gives a 1860 px dialog
                    // height.
                    int h = activity.getWindowManager().getDefaultDisplay().getHeight() - CommonUtils.getStatusBarHeight(activity);
                    dialogHomeAdver = DialogPlus.newDialog(getContext())
                            .setContentHolder(holder)
                            .setContentWidth(CommonUtils.getScreenW())
                            .setContentHeight(h)
                            .setMargin(0, 0, 0, 0)
                            .setBackgroundColorResId(R.color.transparent)
                            .setGravity(Gravity.TOP)
                            .setOnDismissListener(new OnDismissListener() {
                                @Override
                                public void onDismiss(DialogPlus dialog) {
                                    // Clearing both refs lets the next call build a new dialog
                                    // instead of reusing a dismissed one.
                                    dialogHomeAdver = null;
                                    simple_yindao = null;
                                }
                            })
                            .setOnCancelListener(null)
                            .setOnClickListener(null)
                            .setExpanded(true, h)
                            .setCancelable(false)
                            .create();
                }
                dialogHomeAdver.findViewById(R.id.iv_btn_close_adver).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialogHomeAdver != null) {
                            dialogHomeAdver.dismiss();
                        }
                        AnalysisBehaviorPointRecoder.home_popup_close(extra);
                    }
                });
                simple_yindao = (SimpleDraweeView) dialogHomeAdver.findViewById(R.id.simple_yindao);
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(bean.imgurl)
                        .setAutoPlayAnimations(true)
                        .build();
                simple_yindao.setController(controller);

                simple_yindao.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialogHomeAdver != null) {
                            dialogHomeAdver.dismiss();
                        }
                        // Dismisses first, then jumps, then logs the click with the same extra
                        // JSON as the show and close events.
                        KaishuJumpUtils.homeAdverJump(getContext(), bean);
                        AnalysisBehaviorPointRecoder.home_popup_click(extra);
                    }
                });
                AnalysisBehaviorPointRecoder.home_popup_show(extra);
                dialogHomeAdver.show();
            }
        }
    }

    /**
     * Nav groups and the float tip jump using the HomeButtonItem stored in their view tag by
     * setNavViews or the nav restore paths.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.simple_yindao_moyimo:
                ManageAutoChargeActivity.startActivity(getContext());
                break;
            // This case has no break, so after hiding the tip it continues into the shared jump
            // below.
            case R.id.homebutton_group1:
                // the first nav button also dismisses the float tip
                xzs_float_tip.setVisibility(View.GONE);
                SPUtils.put(XZS_FLOAT_TIP_CLICK, 100);
            case R.id.homebutton_group2:
            case R.id.homebutton_group3:
            case R.id.homebutton_group4:
            case R.id.homebutton_group5:
                HomeButtonItem tag = (HomeButtonItem) v.getTag();
                HomeTagJumpUtil.tagJump(getContext(), tag, false);
                break;
            case R.id.xzs_float_tip:
                xzs_float_tip.setVisibility(View.GONE);
                SPUtils.put(XZS_FLOAT_TIP_CLICK, 100);
                // do jump
                HomeButtonItem tag1 = (HomeButtonItem) v.getTag();
                HomeTagJumpUtil.tagJump(getContext(), tag1, false);
                break;
        }
    }

    /**
     * When the player is not available a playlist is built first; otherwise the player screen
     * opens on the current playback.
     */
    public void audioIconViewClickFunction() {
        if (!PlayingControlHelper.isAvailable()) {
            gotoHomeStoryPageFirstStoryOrHistoryList();
        } else {
            Context context = getContext();
            if (context != null) {
                StoryPlayerActivity.show(context);
            }
        }
    }

    /**
     * Prefers the cached playing list and starts at the first entry whose getPlaying() is 1, or at
     * 0 if none is. With no cache it requests a new-user list by the short timezone name and
     * current time and starts at 0; empty responses or a detached fragment do nothing.
     */
    private void gotoHomeStoryPageFirstStoryOrHistoryList() {
        final List<StoryBean> list = new ArrayList<>();
        final String title = "播放列表";
        List<StoryBean> playingList = PlayingProgressCacheHelper.getInstance().getAllStorysPlayingList();
        if (playingList != null && playingList.size() > 0) {
            int playingIndex = 0;
            for (int i = 0; i < playingList.size(); i++) {
                if (playingList.get(i).getPlaying() == 1) {
                    playingIndex = i;
                    break;
                }
            }
            list.addAll(playingList);
            storyBeensJump(list, false, title, playingIndex, 0L);
            return;
        }
        HttpRequestHelper.getNewUserPageList(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT), System.currentTimeMillis(), new SimpleJsonRequest.SimpleRequestCallback() {
            @Override
            public void onResponse(Object object) {
                StoryBeanListData data = (StoryBeanListData) object;
                if (data == null || data.errcode != 0 || data.result == null || data.result.list == null || data.result.list.isEmpty()) {
                    return;
                }
                if (getContext() == null) {
                    return;
                }
                list.addAll(data.result.list);
                storyBeensJump(list, false, title, 0, 0L);
            }
        });
    }

    /**
     * Clears any album context before setting the list, so playback treats it as a plain story
     * list, then starts playing and opens the player.
     */
    private void storyBeensJump(List<StoryBean> list, boolean isAblum, String title, int index, long position) {
        PlayingControlHelper.setAblumBean(null);
        LogUtil.e("从缓存读取数据列表");
        PlayingControlHelper.setPlayingList(list, isAblum, index);
        PlayingControlHelper.setTitle(title);
        PlayingControlHelper.play(getContext());
        StoryPlayerActivity.show(getContext());
    }


    public boolean homeAdvertiseHasShow;//每次启动app只显示一次广告弹窗
    public boolean homeAdvertiseLoadedFinished;//获取所有广告请求完成
    public boolean babyDialogHasShow;//宝贝成就弹窗显示完成，（包括隔一个星期一次和启动app只显示一次的机制）每次启动app只显示一次
    /**
     * Created in createAdapter; the event handlers check it for null because events can arrive
     * before that.
     */
    private HomeStoryRecyclerAdapter wholeAdapter;
    /**
     * Holds the latest cache parse so onDestroyView can cancel it.
     */
    private MyAsycnTask myAsycnTask;
    /**
     * Mirrors setUserVisibleHint for other code that reads it.
     */
    public boolean isVisibleToUser;

    /**
     * Two gates return early without marking the ad load finished, so the achievement card also
     * waits: a logged-out new user who has not seen the tip, and a logged-in new user still owed
     * the first gift. After that one ad request is made per day, keyed by getCurrentSleetSetDay();
     * later calls that day go straight to the card check.
     */
    private void HomeAdverFromServer() {
        boolean hasShow = (boolean) SPUtils.get("key_has_show_new_user_tip", false);
        if (existNewUserData && !KaishuApplication.isLogined() && !hasShow) {
            return;
        }
        if (KaishuApplication.isLogined()) {
            MasterUser masterUser = KaishuApplication.getMasterUser();
            if (masterUser != null) {
                boolean hasShowGitf = (boolean) SPUtils.get("key_has_show_kaishu_first_gitf" + masterUser.getUserid(), false);
                boolean isNew = (boolean) SPUtils.get("user_is_new", false);
                if (!hasShowGitf && isNew) {
                    return;
                }
            }
        }

        String localVideo_hasTipShow = "tadayhomeadver_" + CommonUtils.getCurrentSleetSetDay();
        boolean hasTipShow = (boolean) SPUtils.get(localVideo_hasTipShow, false);
        // The day's flag is written before the request, so only the first passing call each day
        // asks the server.
        if (!hasTipShow) {
            SPUtils.put(localVideo_hasTipShow, true);
        } else {
            homeAdvertiseLoadedFinished = true;
            checkNeedshowBabyAchievementDialog();
            return;
        }
        HttpRequestHelper.homeAdverPopup(new SimpleJsonRequest.SimpleRequestCallback() {
            @Override
            public void onResponse(Object object) {
                // Marked finished before the null check, so the card check can pass on later calls
                // even when this response was empty.
                homeAdvertiseLoadedFinished = true;
                if (null == object) return;
                checkNeedshowBabyAchievementDialog();
                HomeAdverDataBean bean = (HomeAdverDataBean) object;
                if (!homeAdvertiseHasShow) {
                    if (bean != null && bean.result != null) {
                        homeAdvertiseHasShow = true;
                        showHomeAdverDialog(bean.result);
                    }
                }
            }
        });
    }

    /**
     * Needs a logged-in user, the ad load finished and no ad shown. Three closes stop the card for
     * that user; otherwise it appears at most once every 604800000 ms since the last stamp. The
     * server ratio must be at least 60 and dateType non-empty; a QR code is made first when there
     * is a favourite story.
     */
    public void checkNeedshowBabyAchievementDialog() {
        if (!homeAdvertiseHasShow && homeAdvertiseLoadedFinished && KaishuApplication.isLogined()) {
            MasterUser masterUser = KaishuApplication.getMasterUser();
            if (masterUser == null) return;

            int closeCount = (int) SPUtils.get("key_user_close_baby_dlg_count" + masterUser.getUserid(), 0);
            if (closeCount >= 3) return;
            boolean canShowDlg = false;
            long lastShowTime = (long) SPUtils.get("key_baby_dlg_last_show_time" + masterUser.getUserid(), 0L);
            // at most once a week
            if (System.currentTimeMillis() - lastShowTime > 604800000L) {
                canShowDlg = true;
            }
            if (!canShowDlg) return;
            HttpRequestHelper.getBabyAchievementDetails(masterUser.getUserid(), new SimpleJsonRequest.SimpleRequestCallback() {
                @Override
                public void onResponse(Object object) {
                    BabyAchiDetailBean bean = (BabyAchiDetailBean) object;
                    if (bean != null && bean.result != null && bean.result.error == 0 && bean.result.achieve != null && bean.result.achieve.day != null) {
                        final DayBean dayBean = bean.result.achieve.day;
                        if (TextUtils.isEmpty(dayBean.getRatio())) return;
                        try {//大于60%才弹窗
                            // Example: "72%" splits to "72", and 72 is not below 60, so the card
                            // goes on; "45%" returns. A ratio that fails to parse is only logged
                            // and the card goes on.
                            String[] split = dayBean.getRatio().split("%");
                            if (split.length > 0 && Integer.parseInt(split[0]) < 60) return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //类型：date_type_yesterday(昨日)、date_type_recently_seven_days(近7日)、date_last_month(上个月自然月)
                        final String dateType = bean.result.achieve.dateType;
                        if (TextUtils.isEmpty(dateType)) return;
                        if (dayBean.getFavoriteStory() != null) {
                            createQrCode(BabyAchievementUtils.getInstance(), dayBean, new OnQrCodeCreateFinishCallback() {
                                @Override
                                public void onQrCodeCreateFinish(Bitmap bitmap) {
                                    showBabyAchievementDialog(dayBean, dateType, bitmap);
                                }
                            });
                        } else {
                            showBabyAchievementDialog(dayBean, dateType, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds a minimal StoryBean from the favourite story, with name, ids, fee type and a product
     * holding its product id, and passes it to the QR builder; the callback receives the bitmap.
     */
    private void createQrCode(BabyAchievementUtils utils, DayBean dayBean, OnQrCodeCreateFinishCallback callback) {
        if (dayBean == null) {
            return;
        }
        FavoriteStoryBean favoriteStory = dayBean.getFavoriteStory();
        StoryBean storyBean = new StoryBean();
        storyBean.setStoryname(favoriteStory.getStoryName());
        storyBean.setStoryid(favoriteStory.getStoryId());
        storyBean.setAblumId(favoriteStory.getContentId());
        storyBean.setFeetype(favoriteStory.getFeeType());
        CommonProductsBean product = new CommonProductsBean();
        product.setProductid(favoriteStory.getProductId());
        storyBean.setProduct(product);
        utils.createQrCode(storyBean, callback);
    }

    /**
     * 宝贝成就弹窗
     */
    private void showBabyAchievementDialog(DayBean dayBean, String dateType, Bitmap qrcodeBitmap) {
        // Skipped when the host is a MainTabActivity showing another page, or when detached;
        // babyDialogHasShow then limits the card to one showing per fragment instance.
        if (_mActivity instanceof MainTabActivity && !((MainTabActivity) _mActivity).isInHomeStoryPage()) return;
        if (getActivity() == null) return;
        if (babyDialogHasShow) return;
        babyDialogHasShow = true;

        AnalysisBehaviorPointRecoder.layer_home_baby_achi_dialog("layer_show", "achieve", null);
        final ShareAction shareAction = new ShareAction(getActivity());
        final ViewGroup contentView = (ViewGroup) getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        // The card is added to the activity's content view rather than shown in a dialog, which is
        // why it removes itself with an animation.
        final View root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_achieve_card, contentView, false);
        MasterUser masterUser = KaishuApplication.getMasterUser();
        KsAvatarView baby_achi_top_mask = (KsAvatarView) root.findViewById(R.id.baby_achi_top_mask);
        TextView baby_achi_day = (TextView) root.findViewById(R.id.baby_achi_day);
        TextView baby_achi_title = (TextView) root.findViewById(R.id.baby_achi_title);
        TextView baby_achi_data_accumulate = (TextView) root.findViewById(R.id.baby_achi_data_accumulate);
        TextView baby_achi_data_hours = (TextView) root.findViewById(R.id.baby_achi_data_hours);
        TextView baby_achi_data_oftens = (TextView) root.findViewById(R.id.baby_achi_data_oftens);
        TextView storyName = (TextView) root.findViewById(R.id.baby_achi_data_most);
        SimpleDraweeView storyCover = (SimpleDraweeView) root.findViewById(R.id.baby_achi_data_most_cover);
        TextView storyPlayTime = (TextView) root.findViewById(R.id.baby_achi_data_most_play);
        TextView tagLabel1 = (TextView) root.findViewById(R.id.baby_achi_tag_label_1);
        TextView tagLabel2 = (TextView) root.findViewById(R.id.baby_achi_tag_label_2);
        TextView tagLabel3 = (TextView) root.findViewById(R.id.baby_achi_tag_label_3);
        TextView tagLabel4 = (TextView) root.findViewById(R.id.baby_achi_tag_label_4);
        TextView tagLabel5 = (TextView) root.findViewById(R.id.baby_achi_tag_label_5);
        TextView tagLabel6 = (TextView) root.findViewById(R.id.baby_achi_tag_label_6);
        TextView tagLabel7 = (TextView) root.findViewById(R.id.baby_achi_tag_label_7);
        TextView tagLabel8 = (TextView) root.findViewById(R.id.baby_achi_tag_label_8);
        TextView baby_achi_tag_forward_and_beyond_tip = (TextView) root.findViewById(R.id.baby_achi_tag_forward_and_beyond_tip);
        LinearLayout baby_achi_tag_forward_and_beyond = (LinearLayout) root.findViewById(R.id.baby_achi_tag_forward_and_beyond);

        String nickname = null;
        String loginId = "";
        if (masterUser != null) {
            if (baby_achi_top_mask != null) {
                baby_achi_top_mask.setLoginBigIcon();
            }
            nickname = masterUser.getNickname();
            loginId = masterUser.getUserid();
        }
        final String finalLoginId = loginId;
        baby_achi_day.setText(dayBean.getTimeInterval());
        String title = null;
        // Yesterday cards hide the content and accumulated-days groups; an unmatched dateType
        // leaves the title null.
        switch (dateType) {
            case "date_type_yesterday":
                title = nickname + "正在听凯叔讲故事";
                root.findViewById(R.id.baby_achi_content).setVisibility(View.GONE);
                root.findViewById(R.id.baby_achi_data_accumulate_group).setVisibility(View.GONE);
                break;
            case "date_type_recently_seven_days":
                title = nickname + "在凯叔讲故事收获满满";
                break;
            case "date_last_month":
                title = nickname + "在凯叔讲故事快乐成长";
                break;
        }
        baby_achi_title.setText(title);
        baby_achi_data_accumulate.setText(String.valueOf(dayBean.getLoginDays()));
        // Listen minutes are cut to an int before count formatting.
        baby_achi_data_hours.setText(CommonUtils.countFormatInEn((int) dayBean.getListenMinutes()));
        baby_achi_data_oftens.setText(CommonUtils.countFormatInEn(dayBean.getListenStoryCount()));

        final LinearLayout ll_share_icon_group = (LinearLayout) root.findViewById(R.id.ll_share_icon_group);
        // The QR block sits inside the share group, so the captured share image includes it.
        final View qrView = LayoutInflater.from(getContext()).inflate(R.layout.layout_share_qrcode, ll_share_icon_group, false);
        ll_share_icon_group.addView(qrView);

        TextView scan_tip = (TextView) qrView.findViewById(R.id.scan_tip);
        ImageView share_qrcode = (ImageView) qrView.findViewById(R.id.share_qrcode);
        if (qrcodeBitmap != null) {
            share_qrcode.setImageBitmap(qrcodeBitmap);
        }

        if (dayBean.getFavoriteStory() != null) {
            shareAction.withText(dayBean.getFavoriteStory().getStoryName());
            storyName.setText(dayBean.getFavoriteStory().getStoryName());
            storyCover.setImageURI(dayBean.getFavoriteStory().getCoverUrl());

            // A play count of one or less is hidden; higher counts are shown as a number.
            if (dayBean.getFavoriteStory().getListenCount() <= 1) {
                storyPlayTime.setVisibility(View.GONE);
            } else {
                storyPlayTime.setVisibility(View.VISIBLE);
                storyPlayTime.setText(String.valueOf(dayBean.getFavoriteStory().getListenCount()));
            }

            scan_tip.setText(getResources().getString(R.string.baby_achi_qrcode_name, dayBean.getFavoriteStory().getStoryName()));
        }

        if (dayBean.getTags() != null && !dayBean.getTags().isEmpty()) {
            List<TagsBean> tags = dayBean.getTags();
            // Sorts the bean's own list in place by TagsBean's ordering, then fills up to eight
            // labels; extra tags are not shown.
            Collections.sort(tags);
            try {
                if (tags.size() > 0) {
                    tagLabel1.setText(CommonUtils.handleAbilityTagName(tags.get(0).getTagName()));
                }
                if (tags.size() > 1) {
                    tagLabel2.setText(CommonUtils.handleAbilityTagName(tags.get(1).getTagName()));
                }
                if (tags.size() > 2) {
                    tagLabel3.setText(CommonUtils.handleAbilityTagName(tags.get(2).getTagName()));
                }
                if (tags.size() > 3) {
                    tagLabel4.setText(CommonUtils.handleAbilityTagName(tags.get(3).getTagName()));
                }
                if (tags.size() > 4) {
                    tagLabel5.setText(CommonUtils.handleAbilityTagName(tags.get(4).getTagName()));
                }
                if (tags.size() > 5) {
                    tagLabel6.setText(CommonUtils.handleAbilityTagName(tags.get(5).getTagName()));
                }
                if (tags.size() > 6) {
                    tagLabel7.setText(CommonUtils.handleAbilityTagName(tags.get(6).getTagName()));
                }
                if (tags.size() > 7) {
                    tagLabel8.setText(CommonUtils.handleAbilityTagName(tags.get(7).getTagName()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Repeats the 60 threshold to show or hide the ratio row; the ratio text is set only when
        // the row ends up visible.
        String ratio = dayBean.getRatio();
        try {
            String[] split = ratio.split("%");
            if (split.length > 0) {
                if (Integer.parseInt(split[0]) < 60) {
                    baby_achi_tag_forward_and_beyond.setVisibility(View.GONE);
                } else {
                    baby_achi_tag_forward_and_beyond.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (baby_achi_tag_forward_and_beyond.getVisibility() == View.VISIBLE) {
            baby_achi_tag_forward_and_beyond_tip.setText(dayBean.getRatio());
        }

        contentView.addView(root);

        // Shrinks the card to 10% on both axes while moving it from its own Y to the animated
        // icon's Y, pivoting at 15 dp from the left edge and the top.
        ObjectAnimator oaX = ObjectAnimator.ofFloat(root, "scaleX", 1.f, 0.1f);
        ObjectAnimator oaY = ObjectAnimator.ofFloat(root, "scaleY", 1.f, 0.1f);
        ObjectAnimator tranY = ObjectAnimator.ofFloat(root, "translationY", root.getY(), moyimoView.getY());
        root.setPivotX(DeviceUtils.dp2px(15.0f));
        root.setPivotY(0);

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.playTogether(oaX, oaY, tranY);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The card leaves the content view only when the animation ends normally;
                // onAnimationCancel does nothing.
                contentView.removeView(root);
                AnalysisBehaviorPointRecoder.layer_home_baby_achi_dialog("layer_close", "achieve", null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.setDuration(800);
        // If the fragment is detached mid-animation, the set is cancelled on the next frame.
        oaX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (getActivity() == null) {
                    animatorSet.cancel();
                }
            }
        });

        // Keeping the root clickable stops taps on the card from reaching the page underneath.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // consume clicks so they do not reach the page below
                v.setClickable(true);
            }
        });

        root.findViewById(R.id.close_achieve).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close count is stored per user id; once it reaches 3,
                // checkNeedshowBabyAchievementDialog stops showing the card for that user.
                int closeCount = (int) SPUtils.get("key_user_close_baby_dlg_count" + finalLoginId, 0);
                SPUtils.put("key_user_close_baby_dlg_count" + finalLoginId, closeCount + 1);
                // Makes the root non-clickable while it animates away, so taps pass to the page
                // again.
                root.setClickable(false);
                animatorSet.start();
            }
        });

        // The three share buttons capture the card and share it to WEIXIN_CIRCLE, WEIXIN or QQ;
        // the QQ button builds a new ShareAction instead of reusing the shared one.
        root.findViewById(R.id.card_baby_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createShareBitmap(ll_share_icon_group, qrView, new BitmapCreateCallback() {
                    @Override
                    public void onBitmapCreated(Bitmap bitmap) {
                        babyAchiDlgShareSuccess = false;
                        shareImage(bitmap, shareAction, ll_share_icon_group, qrView, SHARE_MEDIA.WEIXIN_CIRCLE, "弹窗分享");
                    }
                });
            }
        });

        root.findViewById(R.id.card_baby_achi_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createShareBitmap(ll_share_icon_group, qrView, new BitmapCreateCallback() {
                    @Override
                    public void onBitmapCreated(Bitmap bitmap) {
                        babyAchiDlgShareSuccess = false;
                        shareImage(bitmap, shareAction, ll_share_icon_group, qrView, SHARE_MEDIA.WEIXIN, "弹窗分享");
                    }
                });
            }
        });

        root.findViewById(R.id.card_baby_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createShareBitmap(ll_share_icon_group, qrView, new BitmapCreateCallback() {
                    @Override
                    public void onBitmapCreated(Bitmap bitmap) {
                        babyAchiDlgShareSuccess = false;
                        shareImage(bitmap, new ShareAction(getActivity()), ll_share_icon_group, qrView, SHARE_MEDIA.QQ, "弹窗分享");
                    }
                });
            }
        });
        // Stamped when the card is built, so the weekly interval counts from display, not from
        // closing.
        SPUtils.put("key_baby_dlg_last_show_time" + finalLoginId, System.currentTimeMillis());
    }

    /**
     * 分享图片
     *
     * @param bitmap
     * @param shareAction
     * @param root
     * @param finalRoot
     * @param media
     */
    private void shareImage(final Bitmap bitmap, ShareAction shareAction, ViewGroup root, View finalRoot, SHARE_MEDIA media, final String archiveTitle) {
        UMImage image = new UMImage(getActivity(), bitmap);
        shareAction.withMedia(image);
        root.removeView(finalRoot);
        shareAction.setPlatform(media);
        shareAction.setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                babyAchiDlgShareSuccess = true;
                BabyAchievementUtils.getInstance().shareCompleted();
                AnalysisBehaviorPointRecoder.achive_card_shared("achieve", share_media.toString(), archiveTitle);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                babyAchiDlgShareSuccess = false;
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                babyAchiDlgShareSuccess = false;
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }).share();
    }

    /**
     * 分享弹窗截图
     *
     * @param root
     * @param finalRoot
     */
    private void createShareBitmap(final ViewGroup root, final View finalRoot, final BitmapCreateCallback callback) {
        finalRoot.setVisibility(View.VISIBLE);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                Bitmap bitmap = BabyAchievementUtils.getInstance().shareImageCreate(root, new Rect(0, 0, root.getWidth(), root.getHeight()));
                if (callback != null) {
                    callback.onBitmapCreated(bitmap);
                }
            }
        });
    }

    /**
     * Written only by the share callbacks.
     */
    boolean babyAchiDlgShareSuccess;

    /**
     * Album id 0 is ignored. When a non-null response arrives while the fragment is attached, the
     * given dialog is shown unless it is already showing.
     */
    private void requestAlbumInfo(int albumId, final DialogPlus dialog) {
        if (albumId == 0) {
            return;
        }
        HttpRequestHelper.getProductDetailList(albumId, new SimpleJsonRequest.SimpleRequestCallback() {
            @Override
            public void onResponse(Object object) {
                if (getActivity() == null || object == null) {
                    return;
                }
                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

    /**
     * Reset to -1 or empty by the cache task before it replaces the list; lastlayoutid is sent
     * with each load-more request.
     */
    private int lastlayoutid = -1;
    private int lastlayout = -1;
    private int lastLayoutIndex = -1;
    private String lastLayoutTitle;
    List<StoryCustomShowItem> TshowItems = null;

    /**
     * Static, holding the fragment only through a WeakReference, so a running parse does not keep
     * a destroyed fragment alive.
     */
    private static class MyAsycnTask extends AsyncTask<Void, Void, List<StoryCustomShowItem>> {
        private final WeakReference<HomeStoryFragment> weakFragment;
        private final String httpResponse;

        public MyAsycnTask(WeakReference<HomeStoryFragment> fragment, String httpResponse) {
            this.weakFragment = fragment;
            this.httpResponse = httpResponse;
        }

        //后台操作
        @Override
        protected List<StoryCustomShowItem> doInBackground(Void... params) {
            // An empty response or a collected fragment yields null; parse errors are logged and
            // also yield null.
            if (!TextUtils.isEmpty(httpResponse) && weakFragment.get() != null) {
                try {
                    DayRecommendData dayRecommendData = DayRecommendData.parse(httpResponse);
                    if (dayRecommendData != null && dayRecommendData.errcode == 0 && dayRecommendData.result != null) {
                        return StoryCustomShowItem.create(dayRecommendData.result, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        //在doInBackground方法之后执行，result为doInBackground的返回结果
        @Override
        protected void onPostExecute(List<StoryCustomShowItem> customShowItems) {
            super.onPostExecute(customShowItems);
            HomeStoryFragment fragment = weakFragment.get();
            if (fragment == null || fragment.getActivity() == null || customShowItems == null) {
                return;
            }
            fragment.lastlayoutid = -1;
            fragment.lastlayout = -1;
            fragment.lastLayoutIndex = -1;
            fragment.lastLayoutTitle = "";
            fragment.adapterFresh(customShowItems);
        }
    }

    /**
     * An empty cache does nothing. Each call starts a new task, and the field keeps only the
     * latest one for onDestroyView to cancel.
     */
    private void restoreDayRecommendFromeCache() {
        String jsonString = NetCacheUtils.dayRecommendCache(null);
        if (!TextUtils.isEmpty(jsonString)) {
            myAsycnTask = new MyAsycnTask(new WeakReference<HomeStoryFragment>(HomeStoryFragment.this), jsonString);
            myAsycnTask.execute();
        }
    }

    /**
     * Returns at once if this user already saw the gift. The flag is written only after a dialog
     * with a non-empty window list is shown, so an empty or failed response lets a later check try
     * again; with no master user the request still runs but no flag is saved.
     */
    public void showKaishuTheFirstGift() {
        final MasterUser masterUser = KaishuApplication.getMasterUser();
        if (masterUser != null) {
            boolean hasShowFirstGift = (boolean) SPUtils.get("key_has_show_kaishu_first_gitf" + masterUser.getUserid(), false);
            if (hasShowFirstGift) return;
        }
        HttpRequestHelper.getKaishuFirstGift(new SimpleJsonRequest.SimpleRequestCallback() {
            @Override
            public void onResponse(Object object) {
                StoryFirstGitfBean bean = (StoryFirstGitfBean) object;
                if (bean != null && bean.errcode == 0 && null != bean.result && null != bean.result.sendPopWindows && !bean.result.sendPopWindows.isEmpty()) {
                    DialogPlus dialog_starGift = KsDialogUtil.getINSTANCE().showGitfDialog(bean.result.sendPopWindows, getContext(), "领见面礼");
                    dialog_starGift.show();
                    AnalysisBehaviorPointRecoder.home_story_first_gift_popup("show", null);
                    if (masterUser != null) {
                        SPUtils.put("key_has_show_kaishu_first_gitf" + masterUser.getUserid(), true);
                    }
                }
            }
        });

    }
}
