/*
 * Renders the account ("mine") tab: the profile header, badge counts, account-binding indicators,
 * the membership line, the baby achievement stats, and a list of entries that open other screens.
 * onRefresh drives the page. When logged out it blanks every view and stops the pull-to-refresh.
 * When logged in it fills the page from the cached MasterUser and the local story database, then
 * sends several network requests whose callbacks update views and stop the spinner. Refresh is
 * triggered by the visibility hint, onResume, a pull gesture, login/logout bus events, logout and
 * the debug server switch. Values from the last count response (mInfo, uid, bound phone, WeChat
 * state) are kept for later clicks.
 */
package com.ks.kaishustory.homepage.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.filedownloaderfinal.AliyunKsDownManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ks.kaishustory.BuildConfig;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.fragment.impl.AbstractPhotoCaptureFragment;
import com.ks.kaishustory.bean.LoginBabyInfo;
import com.ks.kaishustory.bean.MasterUser;
import com.ks.kaishustory.bean.MemberStatusResult;
import com.ks.kaishustory.bean.MimeInfo;
import com.ks.kaishustory.bean.ReddotStateInfo.MsgReadState;
import com.ks.kaishustory.bean.XMResponseDesc;
import com.ks.kaishustory.db.KSStoryDatabaseHelper;
import com.ks.kaishustory.event.DownloadAllOKStory;
import com.ks.kaishustory.event.LoginOrOutEvent;
import com.ks.kaishustory.event.RefreshHomeRightsEvent;
import com.ks.kaishustory.fresco.FrescoUtils;
import com.ks.kaishustory.homepage.activity.BabyAchievementActivity;
import com.ks.kaishustory.homepage.activity.MainTabActivity;
import com.ks.kaishustory.pages.charge.KBBalanceActivity;
import com.ks.kaishustory.pages.exchange.ExchangeActivity;
import com.ks.kaishustory.pages.login.activity.LoginByPhoneActivity;
import com.ks.kaishustory.pages.myablum.MyAblumListActivity;
import com.ks.kaishustory.pages.mybuyed.MyBuyedActivity;
import com.ks.kaishustory.pages.mycollection.MyCollectionActivity;
import com.ks.kaishustory.pages.mycoupon.MyCouponActivity;
import com.ks.kaishustory.pages.mydownload.MyDownloadActivity;
import com.ks.kaishustory.pages.mylipin.MyLiPinKaActivity;
import com.ks.kaishustory.pages.mylistened.MyLatestPlayActivity;
import com.ks.kaishustory.pages.mymessage.MyMessageActivity;
import com.ks.kaishustory.pages.simple.AccountBindActivity;
import com.ks.kaishustory.pages.simple.CustomerServiceActivity;
import com.ks.kaishustory.pages.simple.MyWorksActivity;
import com.ks.kaishustory.pages.simple.PromotionAmbassadorActivity;
import com.ks.kaishustory.pages.userinfo.UserInfoEditActivity;
import com.ks.kaishustory.pages.version.CurrentVersionActivity;
import com.ks.kaishustory.pages.web.CommonWebviewActivity;
import com.ks.kaishustory.pages.robot.RobotAppControl;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.XMDataCallBack;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.DeviceUtils;
import com.ks.kaishustory.utils.LogUtil;
import com.ks.kaishustory.utils.SPUtils;
import com.ks.kaishustory.utils.ToastUtil;
import com.ks.kaishustory.utils.vip.MemberUtils;
import com.ks.kaishustory.view.KsAvatarView;
import com.ks.kaishustory.view.TwinkingFreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.youzan.open.basic.YouzanActivity;

import java.util.Map;

import me.drakeet.materialdialog.MaterialDialog;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * A single instance serves as the View click listener for every page entry and as the DialogPlus
 * click listener for the debug server picker; the two overloads of onClick keep those paths apart.
 */
public class HomeMineFragment extends AbstractPhotoCaptureFragment implements View.OnClickListener, OnClickListener {
    private View mVipLearnView;
    private TextView mVipLearnTv;
    private TextView mTvVipTip;
    private TextView mTvVip;
    private ImageView mPusherIv;
    private SimpleDraweeView gif_image;
    private TextView tv_downcount;
    private TextView tv_listnedcount;
    private TextView tv_favor_count;
    private TextView tv_works;
    private TextView tv_ablum_count;
    private DialogPlus debugModeDialog;
    //更换模拟接口
    private RelativeLayout item_select_server_url;
    private TextView tv_server_url;

    private int dynomicUnread = 0;//动态未读消息
    private int notifyUnread = 0;//通知未读消息
    /**
     * True while the server reports an unread-message dot (set in showOrHideMsgRed). gotoMessage
     * sends the clear request only while this is set.
     */
    private boolean isHavaMsgRed;
    private View view_buykb;
    private TextView mMyKBCountTv;
    private View expreinceLayout;
    private View tuiyouzanLayout;
    private View tuiyzorderLayout;
    private View tuiguangLayout;
    private View bangdingLayout;
    private TextView mBangdingPhoneIcon;
    private TextView mBangdingWeixinIcon;
    /**
     * Copied from the count response's wechatbind field; 1 means bound. It stays 0 until a count
     * response arrives, and it is handed to AccountBindActivity.
     */
    private int mWeixinBindState;
    private TextView mRedYouHuiItemView;
    private TextView mYouhuiCoutTv;

    private boolean bEXPANDED = true;
    private KSStoryDatabaseHelper databaseHelper;
    /**
     * The result payload of the latest successful count response. It is null until the first one
     * arrives; the experience-officer entry reads skipVo from it.
     */
    private MimeInfo mInfo;
    private TwinklingRefreshLayout refreshLayout;
    private TextView midTitleTv;
    private ImageView iv_message;
    /**
     * Tracks whether this tab is currently shown, so onResume refreshes only when returning to
     * this tab and not when another tab of the host is in front.
     */
    private boolean isFragmentVisableToUser = false;
    private TextView tv_name;
    private ImageView view_gender;
    private View view_edit;
    private TextView tv_birthday;
    private KsAvatarView myicon;
    private TextView iv_tips;
    private View view_mybuyed;

    private View view_myablum;
    private View view_mylistened;
    private View view_myfavor;
    private View view_mydownloaded;
    private View view_kefu;
    private View viewPingjia;

    private TextView mMyBuyedCountTv;
    private View relativeLayout_nickname;
    private View bt_quit;
    private View icon_progress;
    private View msgRedView;
    private View uidLayout;
    private TextView uidTv;
    private TextView copyUidTv;

    /**
     * The uid from the last count response; the copy button puts only this value on the clipboard.
     */
    private String mCopyUUID;
    /**
     * The bound mobile from the last count response, passed unchanged to AccountBindActivity; null
     * before any response.
     */
    private String mBindPhone;

    /**
     * Request code used when opening profile editing, so onActivityResult can tell that result
     * apart from others.
     */
    private static final int PERSONINFOACTIVITY_FOR_RESULT = 1101;
    private View llBabyAchievement;
    private TextView tvBabyLoginCount;
    private TextView tvBabyListenedCount;
    private TextView tvBabyListenedDuration;

    /**
     * Shows either the finished-download count or the animated downloading gif, never both. A
     * count of 0 renders as blank text. Example: 3 finished and nothing downloading gives the
     * visible text "3" with the gif hidden; while a download is running the count is hidden
     * whatever its value.
     */
    private void asyncDownloadingGif() {
        int finishedCount = AliyunKsDownManager.getInstance().getFinishedCount();
        tv_downcount.setText(finishedCount == 0 ? "" : finishedCount + "");

        if (AliyunKsDownManager.getInstance().isDownloading()) {
            tv_downcount.setVisibility(View.GONE);
            gif_image.setVisibility(View.VISIBLE);
        } else {
            tv_downcount.setVisibility(View.VISIBLE);
            gif_image.setVisibility(View.GONE);
        }
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public HomeMineFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frame_home_mine;
    }

    @Override
    protected String getUmengPageName() {
        return "我的";
    }

    @Override
    protected String getTitleStr() {
        return "我的";
    }

    /**
     * Shows the cropped image on the avatar immediately and displays the progress view before the
     * upload starts, so the user sees the new picture while it is sent. A null uri or an avatar
     * view that is not yet bound gives a failure toast instead.
     */
    @Override
    protected void handleCropResult(@NonNull Uri uri) {
        super.handleCropResult(uri);
        if (uri != null && myicon != null) {
            myicon.setBigIcon(uri.toString());
            icon_progress.setVisibility(View.VISIBLE);
            updatCustomIcon(uri, icon_progress);
        } else {
            ToastUtil.showMessage("头像裁剪失败");
        }
    }

    @Override
    protected void updataIconSuccess(Uri uri) {
        myicon.setBigIcon(uri.toString());
    }

    /**
     * On upload failure the avatar reverts to the head image URL stored on the cached master user,
     * undoing the preview set in handleCropResult.
     */
    @Override
    protected void updataIconFail() {
        myicon.setBigIcon(KaishuApplication.getMasterUser().getHeadimgurl());
    }

    /**
     * Binds every view and wires its listener. This must run before onRefresh, whose branches
     * check myicon and view_edit for null to detect an unbound page.
     */
    @Override
    protected void initView(View view) {
        super.initView(view);
        // Keeps this fragment instance across configuration changes, so the fields above survive
        // while views are rebuilt.
        setRetainInstance(true);
        // Subscribes to the bus for the @Subscribe handlers below; it is paired with the
        // unregister call in onDestroyView so that each new view gets exactly one registration.
        BusProvider.getInstance().register(this);
        midTitleTv = view.findViewById(R.id.mid_title_tv);
        midTitleTv.setText("我的");
        midTitleTv.setVisibility(View.GONE);
        iv_message = view.findViewById(R.id.iv_message);
        msgRedView = view.findViewById(R.id.msg_red_view);

        icon_progress = view.findViewById(R.id.icon_progress);
        icon_progress.setVisibility(View.GONE);

        TextView versionTv = view.findViewById(R.id.version_tv);
        versionTv.setText(DeviceUtils.getVersionNameWithV());
        versionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        //刷新
        refreshLayout = view.findViewById(R.id.refresh_layout);
        // A custom header with over-scroll and load-more turned off leaves pull-down as the only
        // gesture; every pull ends up in onRefresh.
        TwinkingFreshLayout refreshHeader = new TwinkingFreshLayout(mContext);
        refreshLayout.setHeaderView(refreshHeader);
        refreshLayout.setOverScrollRefreshShow(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                HomeMineFragment.this.onRefresh();
            }
        });
        tv_favor_count = view.findViewById(R.id.tv_favor_count);
        tv_ablum_count = view.findViewById(R.id.tv_ablum_count);
        iv_tips = view.findViewById(R.id.iv_tips);
        relativeLayout_nickname = view.findViewById(R.id.relativeLayout_nickname);

        if (iv_message != null) {
            iv_message.setOnClickListener(this);
        }
        iv_tips.setOnClickListener(this);
        relativeLayout_nickname.setOnClickListener(this);
        view_gender = view.findViewById(R.id.view_gender);

        view_edit = view.findViewById(R.id.view_edit);
        tv_name = view.findViewById(R.id.tv_name);
        tv_name.setOnClickListener(this);
        tv_birthday = view.findViewById(R.id.tv_birthday);
        // mVipLearnTv and mTvVip are both bound to the same tv_vip view; setVipInfo writes through
        // mTvVip.
        mVipLearnView = view.findViewById(R.id.vip_learn_layout);
        mVipLearnView.setOnClickListener(this);
        mVipLearnTv = view.findViewById(R.id.tv_vip);
        mTvVipTip = view.findViewById(R.id.tv_vip_tip);
        mTvVip = view.findViewById(R.id.tv_vip);
        mPusherIv = view.findViewById(R.id.iv_pusher);

        tv_downcount = view.findViewById(R.id.tv_downcount);
        gif_image = view.findViewById(R.id.gif_image);
        // The gif is loaded from assets once here; asyncDownloadingGif only toggles its visibility
        // afterwards.
        FrescoUtils.bindGifFromAsset(gif_image, "gif_downloading");
        tv_listnedcount = view.findViewById(R.id.tv_listnedcount);

        bt_quit = view.findViewById(R.id.bt_quit);
        uidLayout = view.findViewById(R.id.uid_layout);
        uidTv = view.findViewById(R.id.uid_tv);
        copyUidTv = view.findViewById(R.id.copy_uid_tv);
        // Copies only a non-empty uid, and only when the clipboard service is available; otherwise
        // the tap does nothing and shows no toast.
        copyUidTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 复制用户ID到剪贴板
                if (!TextUtils.isEmpty(mCopyUUID)) {
                    ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(ClipData.newPlainText("uid", mCopyUUID));
                        ToastUtil.showMessage("已复制");
                    }
                }
            }
        });
        mMyKBCountTv = view.findViewById(R.id.score_tv);
        mBangdingPhoneIcon = view.findViewById(R.id.mobile_bangding_icon);
        mBangdingWeixinIcon = view.findViewById(R.id.weixin_bangding_icon);

        view_buykb = view.findViewById(R.id.view_buykb);
        view.findViewById(R.id.shanhuo_duihuan_layout).setOnClickListener(this);
        view.findViewById(R.id.card_tv).setOnClickListener(this);
        view.findViewById(R.id.youhuiquan_layout).setOnClickListener(this);
        mRedYouHuiItemView = view.findViewById(R.id.youhuiquan_red_image);
        mYouhuiCoutTv = view.findViewById(R.id.youhuiquan_cout_tv);
        tuiyouzanLayout = view.findViewById(R.id.tuiyouzan_layout);
        tuiyzorderLayout = view.findViewById(R.id.tui_order_layout);
        expreinceLayout = view.findViewById(R.id.expreince_layout);
        tuiguangLayout = view.findViewById(R.id.tuiguang_layout);
        bangdingLayout = view.findViewById(R.id.bangding_layout);


        view_mybuyed = view.findViewById(R.id.view_mybuyed);
        mMyBuyedCountTv = view.findViewById(R.id.tv_mybuyed_count);
        view_myablum = view.findViewById(R.id.view_myablum);
        view_mylistened = view.findViewById(R.id.view_mylistened);
        view_myfavor = view.findViewById(R.id.view_myfavor);
        view_mydownloaded = view.findViewById(R.id.view_mydownloaded);
        View view_myworks = view.findViewById(R.id.view_myworks);
        View view_makeRobot = view.findViewById(R.id.view_make_robot);
        tv_works = view.findViewById(R.id.tv_works);
        view_kefu = view.findViewById(R.id.view_kefu);
        viewPingjia = view.findViewById(R.id.view_pingjia);
        view.findViewById(R.id.vip_view).setOnClickListener(this);
        llBabyAchievement = view.findViewById(R.id.ll_baby_achievement);
        // Shown at once for a logged-in user so the block does not wait for the first refresh;
        // onRefresh sets its visibility again on every run.
        if (KaishuApplication.isLogined()) {
            //已经登录的情况下显示
            llBabyAchievement.setVisibility(View.VISIBLE);
        }
        llBabyAchievement.setOnClickListener(this);
        expreinceLayout.setOnClickListener(this);
        tuiyouzanLayout.setOnClickListener(this);
        tuiyzorderLayout.setOnClickListener(this);
        view_mybuyed.setOnClickListener(this);
        view_buykb.setOnClickListener(this);

        tuiguangLayout.setOnClickListener(this);
        bangdingLayout.setOnClickListener(this);

        view_myablum.setOnClickListener(this);
        view_mylistened.setOnClickListener(this);
        view_myfavor.setOnClickListener(this);
        view_mydownloaded.setOnClickListener(this);
        view_myworks.setOnClickListener(this);
        view_makeRobot.setOnClickListener(this);
        view_kefu.setOnClickListener(this);
        viewPingjia.setOnClickListener(this);
        bt_quit.setOnClickListener(this);
        myicon = view.findViewById(R.id.ks_avatar_view);
        // An avatar tap opens login only for a logged-out user; for a logged-in user this listener
        // does nothing.
        myicon.setOnKsAvatarClickLisenter(new KsAvatarView.onKsAvatarClickListener() {
            @Override
            public void onAvatarClick(View view) {
                // 未登录时点击头像去登录
                if (!KaishuApplication.isLogined()) {
                    LoginByPhoneActivity.startActivity(mContext, 0);
                }
            }
        });
        // The server picker row exists only in debug builds, so tv_server_url stays null in
        // release builds. The label mirrors build targets 0 to 4; any other value keeps the
        // layout's default text.
        if (BuildConfig.DEBUG) {
            tv_server_url = view.findViewById(R.id.tv_server_url);
            item_select_server_url = view.findViewById(R.id.item_select_server_url);
            item_select_server_url.setOnClickListener(this);
            item_select_server_url.setVisibility(View.VISIBLE);
            if (HttpRequestHelper.getBuildTarget() == 0) {
                tv_server_url.setText("测试库TAPI");
            } else if (HttpRequestHelper.getBuildTarget() == 1) {
                tv_server_url.setText("开发库DAPI");
            } else if (HttpRequestHelper.getBuildTarget() == 2) {
                tv_server_url.setText("预上线库GAPI");
            } else if (HttpRequestHelper.getBuildTarget() == 3) {
                tv_server_url.setText("正式库API");
            } else if (HttpRequestHelper.getBuildTarget() == 4) {
                tv_server_url.setText("新测试库testapi");
            }
        }

        tvBabyLoginCount = view.findViewById(R.id.tv_baby_login_count);
        tvBabyListenedCount = view.findViewById(R.id.tv_baby_listened_count);
        tvBabyListenedDuration = view.findViewById(R.id.tv_baby_listened_duration);
    }

    /**
     * Refreshes only when the tab becomes visible and the base class reports its views created; an
     * early visible hint before creation falls into the else branch and leaves the flag false.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isCreated()) {
            LogUtil.e("kaishu", "home mine 展示在眼前了");
            onRefresh();
            isFragmentVisableToUser = true;
        } else {
            LogUtil.e("kaishu", "home mine 消失了");
            isFragmentVisableToUser = false;
        }
    }

    /**
     * Both outcomes stop the refresh spinner; only a successful response updates the header
     * through updateUserData.
     */
    private void getUserInfo() {
        HttpRequestHelper.userInfoUpdate(new XMDataCallBack<MasterUser>() {
            @Override
            public void onDataReceived(MasterUser data) {
                updateUserData(data);
                endFreshingView();
            }

            @Override
            public void onRequestError(final int statusCode, final String rawMessage) {
                endFreshingView();
            }
        });
    }

    /**
     * Returns the boolean from userIndex unchanged. onRefresh treats false as meaning no callback
     * will come, and then ends refreshing itself.
     */
    private boolean requestCountInfo() {
        return HttpRequestHelper.userIndex(new XMDataCallBack<MimeInfo>() {
            @Override
            public void onDataReceived(MimeInfo data) {
                updateCountInfo(data);
                endFreshingView();
            }

            @Override
            public void onRequestError(final int statusCode, final String rawMessage) {
                endFreshingView();
            }
        });
    }

    /**
     * 结束刷新
     */
    protected void endFreshingView() {
        if (refreshLayout != null) {
            refreshLayout.finishRefreshing();
        }
        dismissLoadingDialog();
    }

    /**
     * A null response or null result is ignored, which keeps the previous counts and mInfo. Each
     * count is shown blank when it is exactly "0". Example: product_count "12" shows "12", and "0"
     * shows "".
     */
    private void updateCountInfo(MimeInfo countInfo) {
        if (countInfo == null || countInfo.result == null) return;
        mInfo = countInfo.result;
        //用户ID
        mCopyUUID = mInfo.uid;
        if (TextUtils.isEmpty(mCopyUUID)) {
            uidLayout.setVisibility(View.GONE);
        } else {
            uidLayout.setVisibility(View.VISIBLE);
            uidTv.setText("用户ID " + mCopyUUID);
        }
        //我的购买
        mMyBuyedCountTv.setText("0".equals(mInfo.product_count) ? "" : mInfo.product_count);
        //喜欢
        tv_favor_count.setText("0".equals(mInfo.favorite_count) ? "" : mInfo.favorite_count);
        //专辑
        tv_ablum_count.setText("0".equals(mInfo.ablum_count) ? "" : mInfo.ablum_count);
        //优惠券数量
        mYouhuiCoutTv.setText("0".equals(mInfo.coupon_count) ? "" : mInfo.coupon_count);
        //我的作品
        tv_works.setText("0".equals(mInfo.works_count) ? "" : mInfo.works_count);

        String uniso_kb_count = mInfo.uniso_kb_count;//K币数量
        // An empty, "0" or "0.0" balance shows nothing; any other value is formatted and given the
        // K币 suffix, e.g. "12.5" becomes the formatted number followed by K币.
        if (TextUtils.isEmpty(uniso_kb_count) || "0".equals(uniso_kb_count) || "0.0".equals(uniso_kb_count)) {
            mMyKBCountTv.setText("");
        } else {
            mMyKBCountTv.setText(CommonUtils.getNewFormatDouble(uniso_kb_count) + "K币");
        }

        mBindPhone = mInfo.mobile;
        // An empty mobile gets the same neutral color that onRefresh uses when logged out; any
        // other value highlights the phone icon.
        if (TextUtils.isEmpty(mInfo.mobile)) {
            mBangdingPhoneIcon.setTextColor(Color.parseColor("#cccccc"));
        } else {
            mBangdingPhoneIcon.setTextColor(Color.parseColor("#f4b908"));
        }
        mWeixinBindState = mInfo.wechatbind;
        // Only the exact value 1 counts as bound and turns the icon green; any other value gets
        // the neutral color.
        if (mInfo.wechatbind == 1) {
            mBangdingWeixinIcon.setTextColor(Color.parseColor("#5ecb3e"));
        } else {
            mBangdingWeixinIcon.setTextColor(Color.parseColor("#cccccc"));
        }

        // Writes the K-coin balance back onto the cached master user so other screens reading that
        // object see the latest figure.
        MasterUser user = KaishuApplication.getMasterUser();
        if (user != null) {
            user.setMykbcount(mInfo.uniso_kb_count);
        }
    }

    /**
     * Copies the user-info response into the header. Empty avatar, nickname and birthday values
     * never overwrite what is shown, while gender is always applied. The local variable named sex
     * holds getBirthday(). The response is saved into the cached user and written to file only
     * when the nickname is non-empty.
     */
    private void updateUserData(MasterUser result) {
        if (result == null) {
            return;
        }
        //获取用户信息
        String headpic = result.getHeadimgurl();
        String nickName = result.getNickname();
        String sex = result.getBirthday();
        int sexGender = result.getSex();
        if (!TextUtils.isEmpty(headpic)) {
            myicon.setBigIcon(headpic);
        }
        if (!TextUtils.isEmpty(nickName)) {
            tv_name.setText(nickName);
        }
        setGender(sexGender);
        if (!TextUtils.isEmpty(sex)) {
            tv_birthday.setText(sex);
        }
        if (!TextUtils.isEmpty(nickName)) {
            MasterUser user = KaishuApplication.getMasterUser();
            if (user != null) {
                user.setNickname(nickName);
                // The head image URL is copied even when empty, unlike the view update above,
                // which skips empty values.
                user.setHeadimgurl(headpic);
                user.setSex(String.valueOf(sexGender));
                user.setBirthday(sex);
            }

            KaishuApplication.setOnlyUserData(user);
            CommonUtils.writeObjectToFile(result);
        }
    }

    /**
     * -1 is Activity.RESULT_OK. Only a successful return from profile editing redraws the header
     * here; other result codes change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 完善资料后需要立即刷新  其他行为在onresume里判断
        if (resultCode == -1) {
            switch (requestCode) {
                case PERSONINFOACTIVITY_FOR_RESULT:
                    refreshLoginUI();
                    break;
            }
        }
    }

    /**
     * Redraws name, gender and birthday from the cached master user without a network call. The
     * view_edit check skips the update when views are not bound yet.
     */
    private void refreshLoginUI() {
        if (view_edit != null) {
            //已登陆 显示UID copy 按钮 退出按钮
            view_edit.setVisibility(View.VISIBLE);
            view_gender.setVisibility(View.VISIBLE);
            tv_birthday.setVisibility(View.VISIBLE);
            bt_quit.setVisibility(View.VISIBLE);

            MasterUser user = KaishuApplication.getMasterUser();
            if (user != null) {
                if (!TextUtils.isEmpty(user.getNickname())) {
                    tv_name.setText(user.getNickname() + "");
                } else {
                    tv_name.setText("");
                }
                setGender(user.getSex());
                if (!TextUtils.isEmpty(user.getBirthday())) {
                    tv_birthday.setText(user.getBirthday());
                } else {
                    tv_birthday.setText("");
                }
            }
        }
    }

    /**
     * A single dispatcher for all page entries. Most entries require login and open phone login
     * for a guest; several record an analytics event first, and a few record it before the login
     * check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_name:
            case R.id.relativeLayout_nickname:
            case R.id.iv_tips://开始登录
                AnalysisBehaviorPointRecoder.my_home_update_datum();
                //个人信息完善 需要登录状态
                if (!KaishuApplication.isLogined()) {
                    LoginByPhoneActivity.startActivity(mContext, 0);
                    return;
                }
                Intent intent = new Intent(mContext, UserInfoEditActivity.class);
                ((Activity) mContext).startActivityForResult(intent, PERSONINFOACTIVITY_FOR_RESULT);
                break;

            // Reachable only in debug builds, because only the debug block shows this row and sets
            // its listener.
            case R.id.item_select_server_url:
                popDebugModeDialog();
                break;

            case R.id.bt_quit://退出
                AnalysisBehaviorPointRecoder.my_home_outlogin();
                showQuitDialog();
                break;
            case R.id.iv_message://消息
                AnalysisBehaviorPointRecoder.my_home_messagebox();
                gotoMessage();
                break;

            case R.id.card_tv:
                if (!KaishuApplication.isLogined()) {
                    LoginByPhoneActivity.startActivity(mContext, 0);
                    return;
                }
                CommonUtils.startActivity(MyLiPinKaActivity.class, mContext);
                break;

            case R.id.shanhuo_duihuan_layout:
                if (!KaishuApplication.isLogined()) {
                    LoginByPhoneActivity.startActivity(mContext, 0);
                    return;
                }
                AnalysisBehaviorPointRecoder.my_home_exchangecode();
                CommonUtils.startActivity(ExchangeActivity.class, mContext);
                break;

            case R.id.youhuiquan_layout:
                if (!KaishuApplication.isLogined()) {
                    LoginByPhoneActivity.startActivity(mContext, 0);
                    return;
                }
                // "is_coupon_red" holds the unread coupon count. When it is above zero the server
                // is asked to clear it, and the preference is zeroed only after that succeeds. The
                // badge on the page changes only when showOrHideCoponRed runs again.
                int couponCount = (int) SPUtils.get("is_coupon_red", 0);
                if (couponCount > 0) {
                    canRedState();
                }

                AnalysisBehaviorPointRecoder.my_home_mycoupon();
                MyCouponActivity.startActivity(mContext);
                break;

            case R.id.view_mybuyed:
                if (!KaishuApplication.isLogined()) {
                    LoginByPhoneActivity.startActivity(mContext, 0);
                    return;
                }
                AnalysisBehaviorPointRecoder.my_home_mybought();
                CommonUtils.startActivity(MyBuyedActivity.class, mContext);
                break;

            case R.id.view_buykb:
                if (!KaishuApplication.isLogined()) {
                    LoginByPhoneActivity.startActivity(mContext, 0);
                    return;
                }
                AnalysisBehaviorPointRecoder.my_home_rechargeKB();
                CommonUtils.startActivity(KBBalanceActivity.class, mContext);
                break;

            case R.id.view_myablum:
                AnalysisBehaviorPointRecoder.my_home_myalbum();
                gotoMyAblum();
                break;

            case R.id.view_mylistened:
                AnalysisBehaviorPointRecoder.my_home_myheard();
                gotoMyListned();
                break;

            case R.id.view_myfavor:
                AnalysisBehaviorPointRecoder.my_home_mylike();
                gotoFavor();
                break;

            case R.id.view_mydownloaded:
                AnalysisBehaviorPointRecoder.my_home_mydownload();
                gotomydown();
                break;

            case R.id.view_myworks:
                gotomyworks();
                break;
            case R.id.view_make_robot:
                gotoRobot();
                break;

            case R.id.view_kefu:
                AnalysisBehaviorPointRecoder.my_home_onlineCS();
                gotoKeFu();
                break;

            case R.id.view_pingjia:
                AnalysisBehaviorPointRecoder.my_home_givePraise();
                try {
                    // Opens this app's store listing; when no app handles the market scheme, the
                    // exception becomes a short toast instead of a crash.
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName()));
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(mContext, "找不到相关的应用市场", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.vip_view:
                startActivity(new Intent(getActivity(), CurrentVersionActivity.class));
                break;

            // Opens a web page only for a logged-in user whose last count response carried skipVo;
            // without one the tap does nothing. An outFlag of 1 is logged as "Y" and any other
            // value as "N", and the flag is also passed on to the web screen.
            case R.id.expreince_layout:
                //体验官
                if (!KaishuApplication.isLogined()) {
                    LoginByPhoneActivity.startActivity(mContext, 0);
                    return;
                }
                if (mInfo != null && mInfo.skipVo != null) {
                    MimeInfo.SkipVo skipVo = mInfo.skipVo;

                    JSONObject logObject = new JSONObject();
                    // JSONObject.put declares JSONException, so building the log payload and
                    // opening the page share one try; a failure skips the page.
                    try {
                        logObject.put("is_blak", skipVo.outFlag == 1 ? "Y" : "N");
                        AnalysisBehaviorPointRecoder.my_home_feel_region(logObject.toString());
                        CommonWebviewActivity.startActivity(getActivity(), "超级体验官", skipVo.linkUrl, skipVo.outFlag);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

                break;
            case R.id.tuiyouzan_layout:
                AnalysisBehaviorPointRecoder.my_home_yx_shop();
                if (!KaishuApplication.isLogined()) {
                    LoginByPhoneActivity.startActivity(mContext, 0);
                    return;
                }
                YouzanActivity.startActivity(mContext, null, "");
                break;
            case R.id.tui_order_layout:
                AnalysisBehaviorPointRecoder.my_home_yx_order();
                if (!KaishuApplication.isLogined()) {
                    LoginByPhoneActivity.startActivity(mContext, 0);
                    return;
                }
                YouzanActivity.startActivity(mContext, null, "https://h5.youzan.com/v2/orders/all?kdt_id=YOUR_KDT_ID");
                break;
            case R.id.tuiguang_layout:
                if (!KaishuApplication.isLogined()) {
                    LoginByPhoneActivity.startActivity(mContext, 0);
                    return;
                }
                AnalysisBehaviorPointRecoder.my_home_generalizeAmb();
                CommonUtils.startActivity(PromotionAmbassadorActivity.class, mContext);
                break;
            case R.id.bangding_layout:
                if (!KaishuApplication.isLogined()) {
                    LoginByPhoneActivity.startActivity(mContext, 0);
                    return;
                }
                // Before any count response arrives, these values are null and 0, so the binding
                // screen opens with nothing bound.
                AccountBindActivity.startActivity(mContext, mBindPhone, mWeixinBindState);
                break;
            case R.id.ll_baby_achievement:
                //宝宝成就
                AnalysisBehaviorPointRecoder.my_home_button_click();
                // No login check here; the entry is visible only while logged in, because
                // onRefresh hides it for guests.
                BabyAchievementActivity.start(getActivity());
                break;
            case R.id.vip_learn_layout:
                //开书VIP学习
                vipSkip();
                break;
        }
    }

    /**
     * A bottom sheet built from item_debug_server_url, with this fragment as its click listener.
     * The dialog is kept in a field so the click handler can dismiss it.
     */
    protected void popDebugModeDialog() {
        ViewHolder entryDebugModeHolder = new ViewHolder(R.layout.item_debug_server_url);
        debugModeDialog = DialogPlus.newDialog(mContext).
                setContentHolder(entryDebugModeHolder).
                setGravity(Gravity.BOTTOM).
                setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogPlus dialog) {

                    }
                }).
                setOnCancelListener(null).
                setOnClickListener(this).setExpanded(false).setCancelable(true).create();
        debugModeDialog.show();
    }


    @Override
    public void onClick(DialogPlus dialog, View view) {
        int id = view.getId();
        switch (id) {

            case R.id.tv_1:
                if (view instanceof TextView) {
                    HttpRequestHelper.setBuildTarget(0);
                    tv_server_url.setText(((TextView) view).getText().toString());
                    getTokenAndOthersForTest();
                    if (debugModeDialog != null && debugModeDialog.isShowing()) {
                        debugModeDialog.dismiss();
                    }
                    changeApiClearUser();
                }
                break;

            case R.id.tv_2:
                if (view instanceof TextView) {
                    HttpRequestHelper.setBuildTarget(1);
                    tv_server_url.setText(((TextView) view).getText().toString());
                    getTokenAndOthersForTest();
                    if (debugModeDialog != null && debugModeDialog.isShowing()) {
                        debugModeDialog.dismiss();
                    }
                    changeApiClearUser();
                }
                break;
            case R.id.tv_3:
                if (view instanceof TextView) {
                    HttpRequestHelper.setBuildTarget(2);
                    tv_server_url.setText(((TextView) view).getText().toString());
                    getTokenAndOthersForTest();
                    if (debugModeDialog != null && debugModeDialog.isShowing()) {
                        debugModeDialog.dismiss();
                    }
                    changeApiClearUser();
                }
                break;
            case R.id.tv_4:
                if (view instanceof TextView) {
                    HttpRequestHelper.setBuildTarget(3);
                    tv_server_url.setText(((TextView) view).getText().toString());
                    getTokenAndOthersForTest();
                    if (debugModeDialog != null && debugModeDialog.isShowing()) {
                        debugModeDialog.dismiss();
                    }
                    changeApiClearUser();
                }
                break;
            case R.id.tv_5:
                if (view instanceof TextView) {
                    HttpRequestHelper.setBuildTarget(4);
                    tv_server_url.setText(((TextView) view).getText().toString());
                    getTokenAndOthersForTest();
                    if (debugModeDialog != null && debugModeDialog.isShowing()) {
                        debugModeDialog.dismiss();
                    }
                    changeApiClearUser();
                }
                break;
            case R.id.cancle_btn:
                if (debugModeDialog != null && debugModeDialog.isShowing()) {
                    debugModeDialog.dismiss();
                }
                break;
        }
    }

    /**
     * 切换接口 重新请求token
     */
    private void getTokenAndOthersForTest() {
        HttpRequestHelper.requestInitialize(new XMDataCallBack<XMResponseDesc>() {
            @Override
            public void onDataReceived(XMResponseDesc data) {
            }

            @Override
            public void onRequestError(int statusCode, String rawMessage) {
            }
        });
    }

    /**
     * 切换接口 清除登录用户
     */
    private void changeApiClearUser() {
        // logOff must come before onRefresh so the refresh takes the logged-out branch. The two
        // red-dot preferences are reset afterwards so that no badge is carried over to the next
        // account.
        KaishuApplication.logOff();
        onRefresh();
        SPUtils.put("is_have_red", false);
        SPUtils.put("is_coupon_red", 0);
    }

    /**
     * 机器人模块检测接口
     */
    private void gotoRobot() {
        // Wi-Fi is required first; without it only a hint toast appears and no bind query is sent.
        // Request errors are only logged.
        if (!CommonUtil.isWifiConnected(getContext())) {
            ToastUtil.showMessage(getString(R.string.robot_wifi_tip));
        } else {
            HttpRequestHelper.robotIsBind(new XMDataCallBack<String>() {
                @Override
                public void onDataReceived(String allPath) {
                    LogUtil.i("common_retrieve_password_flag_code =" + allPath);
                    // allPath: the bound robot's device id, empty when none is bound
                    RobotAppControl.enterRobot(getContext(), allPath);
                }

                @Override
                public void onRequestError(int i, String s) {
                    LogUtil.i(s);
                }
            });
        }

    }


    /**
     * 取消优惠券红点
     */
    private void canRedState() {
        // Zeroes the local coupon count only after the server accepts the clear request; on
        // failure the count stays, and the next coupon tap retries.
        HttpRequestHelper.cancelCouponState(new XMDataCallBack<Object>() {
            @Override
            public void onDataReceived(Object res) {
                SPUtils.put("is_coupon_red", 0);
            }

            @Override
            public void onRequestError(int statusCode, String rawMessage) {
            }
        });
    }


    /**
     * A positive stored coupon count replaces the plain coupon total with a red number badge; e.g.
     * 2 shows "2" with the total hidden. Zero or below shows the total again. Returns early if
     * views are not bound.
     */
    public void showOrHideCoponRed() {
        if (mRedYouHuiItemView == null) return;
        int memberCouponRed = (int) SPUtils.get("is_coupon_red", 0);
        if (memberCouponRed > 0) {
            mRedYouHuiItemView.setText(memberCouponRed + "");
            mRedYouHuiItemView.setVisibility(View.VISIBLE);
            mYouhuiCoutTv.setVisibility(View.GONE);
        } else {
            mRedYouHuiItemView.setVisibility(View.GONE);
            mYouhuiCoutTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dot is hidden and the flag cleared only after the server confirms the clear; a failed
     * request leaves both unchanged.
     */
    private void canMsgRedState() {
        HttpRequestHelper.cancelMsgRedState(new XMDataCallBack<Object>() {
            @Override
            public void onDataReceived(Object data) {
                isHavaMsgRed = false;
                msgRedView.setVisibility(View.GONE);
            }

            @Override
            public void onRequestError(int statusCode, String rawMessage) {
            }
        });
    }

    /**
     * showflag 1 shows the message dot and any other value hides it. The dynamic and notice unread
     * flags are only ever raised here, never lowered, so they stay set until gotoMessage passes
     * them on and resets them.
     */
    public void showOrHideMsgRed(MsgReadState msgReadInfo) {
        if (msgReadInfo == null || msgRedView == null) {
            return;
        }
        if (msgReadInfo.showflag == 1) {
            isHavaMsgRed = true;
            msgRedView.setVisibility(View.VISIBLE);
        } else {
            isHavaMsgRed = false;
            msgRedView.setVisibility(View.GONE);
        }

        if (msgReadInfo.dynamicmsg == 1) {
            dynomicUnread = 1;
        }
        if (msgReadInfo.noticemsg == 1) {
            notifyUnread = 1;
        }
    }

    /**
     * The coupon and message red-dot state is fetched by the host MainTabActivity; under any other
     * host this does nothing.
     */
    private void getCouponState() {
        if (mContext instanceof MainTabActivity) {
            MainTabActivity mTabActivity = (MainTabActivity) mContext;
            if (mTabActivity != null) {
                mTabActivity.getRedDotState();
            }
        }
    }

    /**
     * Looks up the current membership and then jumps to the matching member page. The isAdded
     * check drops a callback that arrives after the fragment has detached, since getActivity would
     * then be null.
     */
    private void vipSkip() {
        if (getActivity() == null) {
            return;
        }
        MemberUtils.currentMemberStatus(new MemberUtils.IMemberInfoCallBack() {

            @Override
            public void callBack(MemberStatusResult memberStatusResult, boolean bSuccess) {
                if (!isAdded()) {
                    return;
                }
                if (bSuccess) {
                    MemberUtils.memberSkip(getActivity(), 0, memberStatusResult);
                } else {
                    ToastUtil.showMessage("网络错误");
                }
            }
        });
    }

    /**
     * 退出登录后刷新页面并解除微信授权
     */
    @Subscribe
    public void onEventLoginOrOut(LoginOrOutEvent event) {
        // Acts only when the event leaves the user logged out: clears the page, resets the red-dot
        // preferences and revokes the stored WeChat authorization through the share SDK.
        if (!KaishuApplication.isLogined()) {
            onRefresh();
            SPUtils.put("is_have_red", false);
            SPUtils.put("is_coupon_red", 0);
            if (authListener != null){
                UMShareAPI.get(mContext).deleteOauth((Activity) mContext,SHARE_MEDIA.WEIXIN,authListener);
            }
        }
    }

    /**
     * Static and shared by all instances; of its callbacks only onError gives feedback, a toast.
     */
    private static  UMAuthListener authListener = new UMAuthListener() {

        public void onStart(SHARE_MEDIA platform) {
        }

        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
        }

        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            ToastUtil.showMessage("取消授权");
        }

        public void onCancel(SHARE_MEDIA platform, int action) {
        }

    };

    @Subscribe
    public void onEventRefreshRights(RefreshHomeRightsEvent refreshRightsEvent) {
        if (KaishuApplication.getMasterUser() == null) {
        }
    }

    /**
     * A refresh runs only when this tab is showing. User info is re-fetched whenever the user is
     * logged in; when both apply, getUserInfo runs twice, once directly and once inside onRefresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isFragmentVisableToUser) {
            LogUtil.e("kaishu", "home mine onresume refresh");
            onRefresh();
        }
        if (KaishuApplication.isLogined()) {
            //如果已经登录了 刷新下用户信息
            getUserInfo();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        LogUtil.e("onSaveInstanceState homemine");
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view goes away; because the instance is retained, initView
        // registers again when the view is rebuilt.
        BusProvider.getInstance().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onEventDownloadAllOK(DownloadAllOKStory downloadAllOKStory) {
        // Redraws the download count and gif after the bus reports that all downloads finished.
        asyncDownloadingGif();

    }

    /**
     * Passes the unread flags to the message screen and then resets them to 0. The server clear
     * request is sent only while a dot is flagged; a guest goes to login instead.
     */
    private void gotoMessage() {
        if (KaishuApplication.isLogined()) {
            MyMessageActivity.startMsgActivity(mContext, dynomicUnread, notifyUnread);
            dynomicUnread = 0;
            notifyUnread = 0;
            if (isHavaMsgRed) {
                canMsgRedState();
            }
        } else {
            LoginByPhoneActivity.startActivity(mContext, 0);
        }
    }

    private void showQuitDialog() {
        // On confirm the dialog closes, the membership line is re-queried, the session is cleared,
        // and then onRefresh runs after logOff so it blanks the page. The red-dot preferences are
        // reset last.
        final MaterialDialog dialog = new MaterialDialog(mContext);
        dialog.setTitle("确定吗");
        dialog.setMessage("真的要退出登录吗?");
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 退出
                dialog.dismiss();
                setVipInfo();
                KaishuApplication.logOff();
                onRefresh();
                SPUtils.put("is_have_red", false);
                SPUtils.put("is_coupon_red", 0);
            }
        });
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Fills the membership line from the current member status. With no member map it shows the
     * join prompt and "GO"; otherwise it shows the member name and the expiry date followed by 到期.
     * A failed lookup leaves both texts unchanged.
     */
    private void setVipInfo() {
        if (mTvVipTip == null || mTvVip == null) {
            return;
        }
        MemberUtils.currentMemberStatus(new MemberUtils.IMemberInfoCallBack() {

            @Override
            public void callBack(MemberStatusResult memberStatusResult, boolean bSuccess) {
                String tip;
                if (bSuccess) {
                    mTvVip.setVisibility(View.VISIBLE);
                    Map<String, String> map = memberStatusResult.getMember();
                    if (map == null) {
                        tip = "成为会员，离潜能更近";
                        mTvVip.setText("GO");
                    } else {
                        String member_name = map.get("member_name");
                        String expire_date = memberStatusResult.getMemSpecalExpire();
                        tip = expire_date + " 到期";
                        mTvVip.setText(member_name);
                    }
                    mTvVipTip.setText(tip);
                }
            }
        });
    }

    /**
     * Each goto helper below follows the same rule: a logged-in user gets the target screen, a
     * guest gets phone login.
     */
    private void gotomyworks() {
        if (KaishuApplication.isLogined()) {
            CommonUtils.startActivity(MyWorksActivity.class, mContext);
        } else {
            LoginByPhoneActivity.startActivity(mContext, 0);
        }
    }

    private void gotomydown() {
        if (KaishuApplication.isLogined()) {
            CommonUtils.startActivity(MyDownloadActivity.class, mContext);
        } else {
            LoginByPhoneActivity.startActivity(mContext, 0);
        }
    }

    private void gotoFavor() {
        if (KaishuApplication.isLogined()) {
            CommonUtils.startActivity(MyCollectionActivity.class, mContext);
        } else {
            LoginByPhoneActivity.startActivity(mContext, 0);
        }
    }

    private void gotoMyAblum() {
        if (KaishuApplication.isLogined()) {
            MyAblumListActivity.startActivity(mContext);
        } else {
            LoginByPhoneActivity.startActivity(mContext, 0);
        }
    }

    private void gotoMyListned() {
        if (KaishuApplication.isLogined()) {
            CommonUtils.startActivity(MyLatestPlayActivity.class, mContext);
        } else {
            LoginByPhoneActivity.startActivity(mContext, 0);
        }
    }

    private void gotoKeFu() {
        if (KaishuApplication.isLogined()) {
            CommonUtils.startActivity(CustomerServiceActivity.class, mContext);
        } else {
            LoginByPhoneActivity.startActivity(mContext, 0);
        }
    }

    /**
     * Public refresh entry. Guests get every field blanked and the spinner stopped, since no
     * request is sent. Logged-in users get cached and local values at once, then network requests
     * for user info, counts, red dots, membership and baby stats. Each branch runs only when views
     * are bound, and an unbound page is left untouched.
     */
    public void onRefresh() {
        databaseHelper = KSStoryDatabaseHelper.getInstance();
        if (!KaishuApplication.isLogined()) {
            //未登陆
            if (myicon != null) {
                mVipLearnView.setVisibility(View.GONE);
                myicon.setLogoutBigIcon();
                tv_name.setText("未登录");
                view_edit.setVisibility(View.GONE);
                view_gender.setVisibility(View.GONE);
                tv_birthday.setText("点击头像登录");
                mRedYouHuiItemView.setVisibility(View.GONE);
                tuiguangLayout.setVisibility(View.GONE);
                mBangdingPhoneIcon.setTextColor(Color.parseColor("#cccccc"));
                mBangdingWeixinIcon.setTextColor(Color.parseColor("#cccccc"));
                mMyBuyedCountTv.setText("");
                tv_ablum_count.setText("");
                mYouhuiCoutTv.setText("");
                tv_listnedcount.setText("");
                tv_favor_count.setText("");
                tv_downcount.setText("");
                gif_image.setVisibility(View.GONE);
                tv_works.setText("");
                mMyKBCountTv.setText("");
                msgRedView.setVisibility(View.GONE);
                uidLayout.setVisibility(View.GONE);
                bt_quit.setVisibility(View.GONE);

                // Also clears the host tab bar's badge and badge number so that no unread hint
                // stays on the mine tab after logout.
                if (mContext instanceof MainTabActivity) {
                    MainTabActivity mTabActivity = (MainTabActivity) mContext;
                    if (mTabActivity != null) {
                        mTabActivity.hideMineBadeItem();
                        mTabActivity.hideMineBadeNumberItem();
                    }
                }
                iv_tips.setVisibility(View.VISIBLE);
                tvBabyLoginCount.setText("");
                tvBabyListenedCount.setText("");
                tvBabyListenedDuration.setText("");
                llBabyAchievement.setVisibility(View.GONE);

                endFreshingView();
                return;
            }
        } else {
            //已登陆
            if (view_edit != null) {
                //已登陆 显示UID copy 按钮 退出按钮

                //vip
                mVipLearnView.setVisibility(View.VISIBLE);
                view_edit.setVisibility(View.VISIBLE);
                view_gender.setVisibility(View.VISIBLE);
                llBabyAchievement.setVisibility(View.VISIBLE);

                MasterUser user = KaishuApplication.getMasterUser();
                if (user != null) {
                    if (!TextUtils.isEmpty(user.getHeadimgurl())) {
                        // setLoginBigIcon is used only when the cached user has a head image URL;
                        // otherwise the avatar keeps whatever it shows.
                        myicon.setLoginBigIcon();
                    }
                    if (!TextUtils.isEmpty(user.getNickname())) {
                        tv_name.setText(user.getNickname() + "");
                    } else {
                        tv_name.setText("");
                    }
                    setGender(user.getSex());
                    if (!TextUtils.isEmpty(user.getBirthday())) {
                        tv_birthday.setText(user.getBirthday());
                    } else {
                        tv_birthday.setText("");
                    }
                    getVipInfo();
                }
                iv_tips.setVisibility(View.GONE);
                uidLayout.setVisibility(View.VISIBLE);
                bt_quit.setVisibility(View.VISIBLE);
                // Listened count is the sum of stories and courses in the local database, shown
                // blank at zero; e.g. 3 stories and 2 courses give "5".
                int story = databaseHelper.getAllListnedStorysCount();
                int coures = databaseHelper.getAllListnedCoursesCount();
                tv_listnedcount.setText(story + coures == 0 ? "" : story + coures + "");
                asyncDownloadingGif();

                getUserInfo();
                // The count request's return value decides whether the spinner must be stopped
                // here.
                if (!requestCountInfo()) {
                    //请求未发出时直接结束刷新
                    endFreshingView();
                }

                getCouponState();
                getBabyAchievement();
            }
        }
    }

    /**
     * Needs a logged-in user with a cached master user, whose userid identifies the request. The
     * callback checks login again so that stats arriving after a logout do not refill fields the
     * logged-out refresh cleared.
     */
    private void getBabyAchievement() {
        if (KaishuApplication.isLogined()) {
            final MasterUser user = KaishuApplication.getMasterUser();
            if (user == null) {
                return;
            }
            HttpRequestHelper.getMineBabyAchievement(user.getUserid(), new XMDataCallBack<LoginBabyInfo>() {
                @Override
                public void onDataReceived(LoginBabyInfo data) {
                    if (KaishuApplication.isLogined()) {
                        tvBabyLoginCount.setText(String.valueOf(data.getLogin_days()));
                        tvBabyListenedCount.setText(String.valueOf(data.getListened_count()));
                        tvBabyListenedDuration.setText(String.valueOf(data.getListened_duration()));
                    }
                }

                @Override
                public void onRequestError(int statusCode, String rawMessage) {

                }
            });
        }
    }


    /**
     * 刷新会员信息后更新会员展示
     */
    private void getVipInfo() {
        // Refreshes member information first, then setVipInfo queries the current status and
        // redraws. The isAdded check skips redrawing once the fragment is detached.
        MemberUtils.refreshMemberInfo(new MemberUtils.IMemberInfoCallBack() {
            @Override
            public void callBack(MemberStatusResult result, boolean bSuccess) {
                if (!isAdded()) {
                    return;
                }
                setVipInfo();
            }
        });
    }

    /**
     * 1:男 0:女 其他:隐藏
     *
     * @param usetype
     */
    private void setGender(int usetype) {
        // Visibility is decided from the value even when the host is unavailable; only loading the
        // drawable needs the host's resources. The cached user's sex is passed here from
        // refreshLoginUI and onRefresh.
        MainTabActivity mainTabActivity = (MainTabActivity) getActivity();
        if (usetype == 1) {
            view_gender.setVisibility(View.VISIBLE);
            if (mainTabActivity != null) {
                view_gender.setImageDrawable(mainTabActivity.getResources().getDrawable(R.mipmap.iv_center_man));
            }
        } else if (usetype == 0) {
            view_gender.setVisibility(View.VISIBLE);
            if (mainTabActivity != null) {
                view_gender.setImageDrawable(mainTabActivity.getResources().getDrawable(R.mipmap.iv_center_girl));
            }
        } else {
            view_gender.setVisibility(View.GONE);
        }
    }

}
