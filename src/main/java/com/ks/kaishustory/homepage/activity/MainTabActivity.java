/*
 * Hosts the home screen: a pager of four fragments that cannot be swiped, driven by a bottom
 * navigation bar. A custom strip of icons and titles is drawn over the bar, and server
 * configuration can replace its images and colours. Badge dots are placed with pixel offsets
 * computed from the screen width. onCreate runs a chain of startup tasks (re-login check, version
 * check, push registration, web-link jump, first play list), while initView builds the pager, the
 * views and the tab bar in a fixed order. A tab selection flows from the bar's listener into the
 * pager, the restyling methods and analytics, while bus subscriptions handle favourite toggles,
 * login changes and audio-icon clicks.
 */
package com.ks.kaishustory.homepage.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.finalteam.filedownloaderfinal.AliyunKsDownManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.facebook.drawee.view.SimpleDraweeView;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorServiceHelper;
import com.ks.kaishustory.base.activity.KSAbstractActivityBottomBar;
import com.ks.kaishustory.bean.AdBanner;
import com.ks.kaishustory.bean.AnalysisEventItem;
import com.ks.kaishustory.bean.BaseResponseEntity;
import com.ks.kaishustory.bean.FavorState;
import com.ks.kaishustory.bean.FavourBean;
import com.ks.kaishustory.bean.HomeIcons;
import com.ks.kaishustory.bean.JpushAddressBean;
import com.ks.kaishustory.bean.MasterUser;
import com.ks.kaishustory.bean.RedDotState;
import com.ks.kaishustory.bean.ReddotStateInfo;
import com.ks.kaishustory.bean.StoryAblumInfoBean;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.bean.VersionBeanData;
import com.ks.kaishustory.constants.UrlConstants;
import com.ks.kaishustory.db.PrefStore;
import com.ks.kaishustory.event.AudioIconClickEvent;
import com.ks.kaishustory.event.EXOPlayStateEvent;
import com.ks.kaishustory.event.LoginOrOutEvent;
import com.ks.kaishustory.event.TrainingCampDismissEvent;
import com.ks.kaishustory.fresco.FrescoUtils;
import com.ks.kaishustory.homepage.eden.EdenFragment;
import com.ks.kaishustory.homepage.fragment.HomeMineFragment;
import com.ks.kaishustory.homepage.fragment.HomeStoryFragment;
import com.ks.kaishustory.homepage.fragment.HomeWeikeFragment;
import com.ks.kaishustory.pages.firstenter.FirstInstallHelper;
import com.ks.kaishustory.pages.login.activity.LoginByPhoneActivity;
import com.ks.kaishustory.pages.member.activity.MemberDetailActivity;
import com.ks.kaishustory.pages.web.CommonWebviewActivity;
import com.ks.kaishustory.playingcache.PlayingProgressCacheHelper;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.RetrofitCallback;
import com.ks.kaishustory.storyaudioservice.MusicServiceUtil;
import com.ks.kaishustory.storyaudioservice.PlayingControlHelper;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.ChannelUtils;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.DeviceUtils;
import com.ks.kaishustory.utils.DialogFactory;
import com.ks.kaishustory.utils.FavorStoryCacheUtil;
import com.ks.kaishustory.utils.KaishuJumpUtils;
import com.ks.kaishustory.utils.LogUtil;
import com.ks.kaishustory.utils.SPUtils;
import com.ks.kaishustory.utils.StorageUtils;
import com.ks.kaishustory.utils.StringUtils;
import com.ks.kaishustory.utils.ToastUtil;
import com.ks.kaishustory.utils.UIUmengHelper;
import com.ks.kaishustory.view.FixedSpeedScroll;
import com.ks.kaishustory.view.NoScrollViewPager;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.ViewHolder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.Subscribe;

/**
 * The INDEX_* constants serve as pager positions, bottom bar positions and changeTab cases at
 * once, so mFragments, the bar items added in initBottomTab and the switch in changeTab must all
 * keep the same 0..3 order.
 */
public class MainTabActivity extends KSAbstractActivityBottomBar {
    /**
     * Intent extra holding the tab to open; onCreate and onNewIntent read it and fall back to the
     * current showTabIndex when it is absent.
     */
    private static final String INITINDEX = "initIndex";
    /**
     * Extra holding a web address that schemaJump opens in a web view after creation or after a
     * new intent.
     */
    public static final String SCHEMA_WEBURL = "schema_weburl";

    /**
     * 故事tab
     */
    public static final int INDEX_STROY_TAB = 0;
    /**
     * bbk
     */
    public static final int INDEX_RENWU_TAB = 1;
    /**
     * 亲子
     */
    public static final int INDEX_WEIKE_TAB = 2;
    /**
     * 我的tab
     */
    public static final int INDEX_MINE_TAB = 3;
    /**
     * 标记此类是否被销毁
     */
    public static boolean bExist = false;
    /**
     * Ad picked on the first-launch screen; jumpInfoFromFirstActivity acts on it once during
     * initView and then sets it back to null, so a recreated activity does not repeat the jump.
     */
    public static AdBanner mAdbannerDataFromFirstActivity;
    //参数
    private BottomNavigationBar bottomNavigationBar;
    /**
     * pointView2 marks tab index 2 and pointView3 marks tab index 3; the show methods and
     * adjustBadeItem move both by translation, using the offsets from calculateVariables.
     */
    private View pointView2, pointView3, game_task_bade;//红点
    private TextView tv_badge_number;//数字
    private NoScrollViewPager mViewPager;
    /**
     * Filled by initView in pager order and read by BottomTabPagerAdapter; it is cleared first, so
     * a repeated initView does not append the same fragments twice.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private HomeStoryFragment storyFG;
    private HomeWeikeFragment weikeFG;// 微课作业
    private EdenFragment edenFG;//1
    private HomeMineFragment mineFG;
    /**
     * Pixel sizes set by calculateVariables; dp30 also serves as the computed flag, because it
     * stays 0 only until the first run.
     */
    private int dp15marginBottom = 0;//距离底边15dp
    private int dp30 = 0;//布局大小
    private int dp50 = 0;//布局大小
    private int dp9 = 0;
    private int dp10 = 0;
    /**
     * One eighth of the screen width, so tab k (0-based) of the four equal tabs is centred at
     * (2k+1)*fen6; for example, tab 3 is centred at 7*fen6.
     */
    private int fen6 = 0;
    private int pointjustyes = 0;
    private int pointjustno = 0;
    private int point1Hyes = 0;
    private int point1Wyes = 0;
    private int point1Hno = 0;
    private int point1Wno = 0;

    /**
     * The point2 and point3 pairs are applied as translationX and as negated translationY (moving
     * upward) to the badges over tabs 2 and 3.
     */
    private int point2Hno = 0;//距离底边高度
    private int point2Wno = 0;//距离左边左边

    private int point3Hno = 0;//距离底边高度
    private int point3Wno = 0;//距离左边左边

    /**
     * Offsets for the numeric badge, which sits nearer the tab-3 icon than pointView3 does.
     */
    private int point4Hno = 0;
    private int point4Wno = 0;

    private int dp4 = 0;
    private int dp1 = 0;

    private String tab1yesUrl = "res://com.ks.kaishustory/" + R.drawable.homeprof_tab1_yes;
    private String tab1noUrl = "res://com.ks.kaishustory/" + R.drawable.homeprof_tab1_no;
    private String tab2yesUrl = "res://com.ks.kaishustory/" + R.drawable.homeprof_tab2_yes;
    private String tab2noUrl = "res://com.ks.kaishustory/" + R.drawable.homeprof_tab2_no;
    private String tab3yesUrl = "res://com.ks.kaishustory/" + R.drawable.homeprof_tab3_yes;
    private String tab3noUrl = "res://com.ks.kaishustory/" + R.drawable.homeprof_tab3_no;
    private String tabRenwuyesUrl = "res://com.ks.kaishustory/" + R.drawable.homeprof_tabbbk_yes;
    private String tabRenwunoUrl = "res://com.ks.kaishustory/" + R.drawable.homeprof_tabbbk_no;

    /**
     * Title colours are kept as strings because Color.parseColor reads them on every restyle.
     * Server values from updateHomeIcon replace them, and a string that parseColor rejects throws
     * inside the try block of the tab* methods.
     */
    private String tab1yesColor = "#82ce6a";
    private String tab1noColor = "#BDBDBD";
    private String tab2yesColor = "#82ce6a";
    private String tab2noColor = "#BDBDBD";
    private String tab3yesColor = "#82ce6a";
    private String tab3noColor = "#BDBDBD";
    private String tabRenwuyesColor = "#82ce6a";
    private String tabRenwunoColor = "#BDBDBD";

    /**
     * Tab Names
     */
    private String[] mTitles = {"故事", "乐园", "亲子学堂", "我的"};
    /**
     * controls
     */
    private SimpleDraweeView fixed_bottom_navigation_icon1, fixed_bottom_navigation_icon2,
            fixed_bottom_navigation_icon3, fixed_bottom_navigation_iconrenwu;
    /**
     * Title views pair one to one with the icon views above, and the tab* methods recolour all
     * four together.
     */
    private TextView fixed_bottom_navigation_title1, fixed_bottom_navigation_title2, fixed_bottom_navigation_title3,
            fixed_bottom_navigation_titlerenwu;
    /**
     * showTabIndex is the tab shown now, or the tab to move to at start. preShowTabIndex keeps the
     * tab before the latest selection, so selectPreTab can return to it.
     */
    private int showTabIndex = INDEX_STROY_TAB;
    private int preShowTabIndex = INDEX_STROY_TAB;
    private String mSchemaWebUrl = null;
    /**
     * Time of the last back press that showed the exit toast; onBackPressed measures the 2000 ms
     * window from here.
     */
    private long exitTime = 0;
    private View mPointView1 = null;
    /**
     * Dismissed by onKeyDown when it is showing at a back key press.
     */
    private DialogPlus mPopupDialog = null;

    /**
     * 获取正在处理的Activity
     */
    private static Activity mainTopActivity = null;

    /**
     * 设置正在处理的Activity
     */
    public static void setMainTopActivity(Activity activity) {
        MainTabActivity.mainTopActivity = activity;
    }

    /**
     * 获取当前正在处理业务的Activity
     */
    public static Activity getMainTopActivity() {
        return mainTopActivity;
    }

    @Override
    protected String getTitleName() {
        return "";
    }

    protected String getUmPageName() {
        return "主页";
    }

    /**
     * Connects the HMS agent only when ChannelUtils.isHuweiChanel returns true; the handler only
     * logs the result code it receives.
     */
    private void HMSAgentConnect() {
        if (ChannelUtils.isHuweiChanel()){
            HMSAgent.connect(this, new ConnectHandler() {
                @Override
                public void onConnect(int rst) {
                    LogUtil.d("maintab", "connect end:" + rst);
                }
            });
        }
    }

    private void initAnalyService() {
        AnalysisBehaviorServiceHelper.bindAnalysisService(null);
    }

    /**
     * Launches this activity with a requested tab index, which onCreate or onNewIntent reads back
     * from the extra.
     */
    public static void startActivity(Context context, int index) {
        Intent intent = new Intent(context, MainTabActivity.class);
        intent.putExtra(INITINDEX, index);
        context.startActivity(intent);
    }

    /**
     * Requests the story tab (index 0) and passes a web address, which schemaJump opens once the
     * activity has it.
     */
    public static void startActivity(Context context, String webUrl) {
        Intent intent = new Intent(context, MainTabActivity.class);
        intent.putExtra(INITINDEX, 0);
        intent.putExtra(SCHEMA_WEBURL, webUrl);
        context.startActivity(intent);
    }

    /**
     * When the bar shows another tab than showTabIndex, selects that tab 500 ms later. The
     * selection goes through the bar, so the listener also moves the pager, restyles and reports
     * analytics. When the bar already shows the tab, nothing is scheduled.
     */
    private void cutToSpecifyTabIndex() {
        if (bottomNavigationBar != null && bottomNavigationBar.getCurrentSelectedPosition() != showTabIndex) {
            bottomNavigationBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottomNavigationBar.selectTab(showTabIndex);
                }
            }, 500);
        }
    }

    /**
     * Shows the first gift on the story fragment for a logged-in user marked new whose shown flag
     * is still false. Both preference keys end with the user id, so each account keeps its own
     * flags. This method reads the shown flag but does not write it.
     */
    private void checkNeedShowKaishuFirstGift() {
        if (KaishuApplication.isLogined()) {
            MasterUser masterUser = KaishuApplication.getMasterUser();
            boolean has_show_kaishu_first_gitf = (boolean) SPUtils.get("key_has_show_kaishu_first_gitf" + masterUser.getUserid(), false);
            boolean user_is_new = (boolean) SPUtils.get("user_is_new" + masterUser.getUserid(), false);
            if (user_is_new && !has_show_kaishu_first_gitf) {
                storyFG.showKaishuTheFirstGift();
            }

        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.ks_activity_main_tab_new;
    }

    @Override
    public void onBackPressed() {
        // When weikeFG exists and its onBackPressed returns false, the press ends here; otherwise
        // the double-press rule applies. Example: with exitTime 0, a press at 10000 ms is more
        // than 2000 ms later, so the toast shows and exitTime becomes 10000. A second press at
        // 11500 ms is 1500 ms later and goes to the base handler.
        if (weikeFG == null || weikeFG.onBackPressed()) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastUtil.toast("再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected boolean isFragmentContainer() {
        return true;
    }

    /**
     * 播放条在底部导航栏之上
     */
    @Override
    protected int marginBottom(String pageName) {
        // Returns the height in the container's layout params so the play bar sits above the
        // navigation strip. This is a pixel height only when the layout gives a fixed size, since
        // MATCH_PARENT and WRAP_CONTENT are negative constants.
        return findViewById(R.id.fixed_bottom_navigation_bar_container).getLayoutParams().height;
    }

    /**
     * 在首次启动的解锁界面点击广告，跳转到相应的页面
     */
    private void jumpInfoFromFirstActivity() {
        // Jumps only for an ad that has a content type; any other ad stays in the static field.
        AdBanner ad = mAdbannerDataFromFirstActivity;
        if (ad != null && ad.contenttype != null) {
            KaishuJumpUtils.jump_FromFirstActivity(getContext(), ad);
            // 重置MainTabActivity广告内容
            mAdbannerDataFromFirstActivity = null;
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Runs before the home views are built, so the ad's jump starts first.
        jumpInfoFromFirstActivity();
        // Each fragment is created only while its field is still null, so a second initView keeps
        // the existing instances.
        if (storyFG == null) {
            storyFG = new HomeStoryFragment();//0
        }
        if (weikeFG == null) {
            weikeFG = new HomeWeikeFragment();//2
        }
        if (mineFG == null) {
            mineFG = new HomeMineFragment();//3
        }
        if (edenFG == null) {
            edenFG = new EdenFragment();//1
        }
        // Insertion order fixes the pager positions: 0 story, 1 eden, 2 weike, 3 mine, matching
        // the INDEX_* constants.
        mFragments.clear();
        mFragments.add(storyFG);
        mFragments.add(edenFG);
        mFragments.add(weikeFG);
        mFragments.add(mineFG);

        mViewPager = (NoScrollViewPager) findViewById(R.id.main_tab_view_pager);
        // Runs before the adapter is set, so page changes use the replacement scroller from the
        // start.
        setViewPagerScrollSpeed();
        // A limit of size minus one, here 3, keeps all four pages alive while the user switches
        // tabs.
        mViewPager.setOffscreenPageLimit(mFragments.size() - 1);
        mViewPager.setNoScroll(true);//设置viewpager不可滑动
        mViewPager.setAdapter(new BottomTabPagerAdapter(getSupportFragmentManager()));
        // Must come before any badge or tab method, because those read the offsets computed here.
        calculateVariables();
        pointView2 = findViewById(R.id.point_view2);
        pointView3 = findViewById(R.id.point_view3);
        tv_badge_number = (TextView) findViewById(R.id.tv_badge_number);
        game_task_bade = findViewById(R.id.game_task_bade);
        mPointView1 = findViewById(R.id.point_view1);
        fixed_bottom_navigation_icon1 = (SimpleDraweeView) findViewById(R.id.fixed_bottom_navigation_icon1);
        fixed_bottom_navigation_icon2 = (SimpleDraweeView) findViewById(R.id.fixed_bottom_navigation_icon2);
        fixed_bottom_navigation_icon3 = (SimpleDraweeView) findViewById(R.id.fixed_bottom_navigation_icon3);
        fixed_bottom_navigation_iconrenwu = (SimpleDraweeView) findViewById(R.id.fixed_bottom_navigation_iconrenwu);
        fixed_bottom_navigation_title1 = (TextView) findViewById(R.id.fixed_bottom_navigation_title1);
        fixed_bottom_navigation_title2 = (TextView) findViewById(R.id.fixed_bottom_navigation_title2);
        fixed_bottom_navigation_title3 = (TextView) findViewById(R.id.fixed_bottom_navigation_title3);
        fixed_bottom_navigation_titlerenwu = (TextView) findViewById(R.id.fixed_bottom_navigation_titlerenwu);
        // 判断fresh 后台是否有 底部导航栏的信息
        updateHomeIconFromNet();
        // 设置悬浮底部导航栏
        initBottomTab();
        // 修改切换反馈至0
        tabStory();
        // 切换到指定Tab
        cutToSpecifyTabIndex();
        // 每次开打时上传的日常生活埋点
        dailyLivingStatisticsPoint();
    }

    /**
     * 上传启动埋点
     */
    private void dailyLivingStatisticsPoint() {
        // Wraps the single event in a list so fastjson writes a JSON array as the body; the
        // callback ignores the reply.
        AnalysisEventItem item = new AnalysisEventItem("global", "start_show", "", "", "");
        List<AnalysisEventItem> list = new ArrayList<>();
        list.add(item);
        HttpRequestHelper.accesslogs(JSON.toJSONString(list), new RetrofitCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
            }
        });
    }

    /**
     * 判断调整对应的item是否有 红点的图片显示
     */
    public void adjustBadeItem() {
        // Reapplies the offsets only to badges that are visible after a tab change. Hidden badges
        // are skipped, and their show methods set the translation when they appear.
        if (null != pointView2 && pointView2.getVisibility() == View.VISIBLE) {
            // 微课作为的红点调整
            pointView2.setTranslationX(point2Wno);
            pointView2.setTranslationY(-point2Hno);
        }
        if (null != pointView3 && pointView3.getVisibility() == View.VISIBLE) {
            // 我的按钮里面红点的小图标
            pointView3.setTranslationX(point3Wno);
            pointView3.setTranslationY(-point3Hno);
        }
    }


    /**
     * Computes pixel offsets once per instance, while dp30 is still 0, but sets the elevations on
     * every call. Example with 1 dp = 3 px on a 1080 px wide screen: fen6 = 135, dp30 = 90,
     * dp15marginBottom = 45 and pointjustno = 9. This gives point2Wno = 5*135 + 45 - 9 = 711 and
     * point2Hno = 90 + 45 - 9 = 126, and point3Wno = 945 + 45 - 9 = 981.
     */
    private void calculateVariables() {
        if (dp30 == 0) {
            dp15marginBottom = CommonUtils.dp2px(15);
            dp30 = CommonUtils.dp2px(30);
            dp50 = CommonUtils.dp2px(50);
            dp9 = CommonUtils.dp2px(9);
            dp10 = CommonUtils.dp2px(10);
            dp1 = CommonUtils.dp2px(1);
            fen6 = CommonUtils.getScreenW() / 8;
            dp4 = CommonUtils.dp2px(4);
            pointjustyes = CommonUtils.dp2px(8);

            pointjustno = CommonUtils.dp2px(3);
            // The selected-size offsets use the 50 dp icon and an 8 dp inset; the unselected ones
            // below use the 30 dp icon and a 3 dp inset.
            point1Wyes = fen6 + dp50 / 2 - pointjustyes;//第1个格子 距离左边位置
            point1Hyes = dp50 + dp15marginBottom - pointjustyes;//距离顶部位置

            // Centre of tab 1 (3*fen6) plus half of a 30 dp icon, minus the inset; mPointView1
            // uses this pair. With the example values: 405 + 45 - 9 = 441 across and 126 up.
            point1Wno = 3 * fen6 + dp30 / 2 - pointjustno;
            point1Hno = dp30 + dp15marginBottom - pointjustno;

            point2Wno = 5 * fen6 + dp30 / 2 - pointjustno;
            point2Hno = dp30 + dp15marginBottom - pointjustno;

            point3Wno = 7 * fen6 + dp30 / 2 - pointjustno;
            point3Hno = dp30 + dp15marginBottom - pointjustno;

            // The numeric badge uses the same tab-3 centre, shifted by 10 dp + 4 dp instead of
            // half the icon. With the example values this is 945 + 30 + 12 - 9 = 978 across and 90
            // + 30 - 12 - 3 = 105 up.
            point4Wno = 7 * fen6 + dp10 + dp4 - pointjustno;
            point4Hno = dp30 + dp10 - dp4 - dp1;
        }
        // The navigation container gets a higher elevation than bottom_animation_rl (10 dp against
        // 9 dp).
        ViewCompat.setElevation(findViewById(R.id.bottom_animation_rl), dp9);
        ViewCompat.setElevation(findViewById(R.id.fixed_bottom_navigation_bar_container), dp10);
    }

    /**
     * Styles tab 2 as selected and the other three as unselected, may show the one-time cast hint,
     * then shows the play bar. The null check on the first icon means nothing happens until
     * initView has found the views.
     */
    private void tabWeike() {
        if (fixed_bottom_navigation_icon1 != null) {
            // Any exception, such as a colour string that parseColor rejects, skips the remaining
            // steps and can leave the bar partly restyled.
            try {
                FrescoUtils.bindGifFromResourceNew(fixed_bottom_navigation_icon1, tab1noUrl);
                FrescoUtils.bindGifFromResourceNew(fixed_bottom_navigation_icon2, tab2yesUrl);
                FrescoUtils.bindGifFromResourceNew(fixed_bottom_navigation_icon3, tab3noUrl);
                FrescoUtils.bindGifFromResourceNew(fixed_bottom_navigation_iconrenwu, tabRenwunoUrl);
                fixed_bottom_navigation_title1.setTextColor(Color.parseColor(tab1noColor));
                fixed_bottom_navigation_title2.setTextColor(Color.parseColor(tab2yesColor));
                fixed_bottom_navigation_title3.setTextColor(Color.parseColor(tab3noColor));
                fixed_bottom_navigation_titlerenwu.setTextColor(Color.parseColor(tabRenwunoColor));
                showCastScreenHint();
                if (bottomPlayBar == null)
                    return;
                bottomPlayBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Styles tab 1 as selected, hides its badge and hides the play bar, which the other three tabs
     * show. A guest is also sent to the login page with argument 8, but the restyle still runs
     * behind it.
     */
    private void tabRenwu() {
        if (fixed_bottom_navigation_icon1 != null) {
            try {
                if (!KaishuApplication.isLogined()) {
                    LoginByPhoneActivity.startActivity(getContext(), 8);
                }
                FrescoUtils.bindGifFromResourceNew(fixed_bottom_navigation_icon1, tab1noUrl);
                FrescoUtils.bindGifFromResourceNew(fixed_bottom_navigation_icon2, tab2noUrl);
                FrescoUtils.bindGifFromResourceNew(fixed_bottom_navigation_icon3, tab3noUrl);
                FrescoUtils.bindGifFromResourceNew(fixed_bottom_navigation_iconrenwu, tabRenwuyesUrl);
                fixed_bottom_navigation_title1.setTextColor(Color.parseColor(tab1noColor));
                fixed_bottom_navigation_title2.setTextColor(Color.parseColor(tab2noColor));
                fixed_bottom_navigation_title3.setTextColor(Color.parseColor(tab3noColor));
                fixed_bottom_navigation_titlerenwu.setTextColor(Color.parseColor(tabRenwuyesColor));
                hideGameTaskBadeItem();
                // 底部导航 动效的开启与关闭
                if (bottomPlayBar == null)
                    return;
                bottomPlayBar.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showCastScreenHint() {
        // The flag defaults to true and is set to false right after the dialog shows, so the hint
        // appears once until the preference is cleared. While the activity is finishing, nothing
        // is shown or written.
        boolean isShow = (boolean) SPUtils.get("cast_screen_hint", true);
        if (!isFinishing() && isShow) {
            showCastScreenHintDialog();
            SPUtils.put("cast_screen_hint", false);
        }
    }

    /**
     * Styles tab 3 as selected and the others as unselected, then shows the play bar.
     */
    private void tabMine() {
        if (fixed_bottom_navigation_icon1 != null) {
            try {
                FrescoUtils.bindGifFromResourceNew(fixed_bottom_navigation_icon1, tab1noUrl);
                FrescoUtils.bindGifFromResourceNew(fixed_bottom_navigation_icon2, tab2noUrl);
                FrescoUtils.bindGifFromResourceNew(fixed_bottom_navigation_icon3, tab3yesUrl);
                FrescoUtils.bindGifFromResourceNew(fixed_bottom_navigation_iconrenwu, tabRenwunoUrl);
                fixed_bottom_navigation_title1.setTextColor(Color.parseColor(tab1noColor));
                fixed_bottom_navigation_title2.setTextColor(Color.parseColor(tab2noColor));
                fixed_bottom_navigation_title3.setTextColor(Color.parseColor(tab3yesColor));
                fixed_bottom_navigation_titlerenwu.setTextColor(Color.parseColor(tabRenwunoColor));
                if (bottomPlayBar == null)
                    return;
                bottomPlayBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Styles tab 0 as selected; initView calls it once to set the starting look before any
     * selection happens.
     */
    private void tabStory() {
        if (fixed_bottom_navigation_icon1 != null) {
            try {
                FrescoUtils.bindGifFromResourceNew(fixed_bottom_navigation_icon1, tab1yesUrl);
                FrescoUtils.bindGifFromResourceNew(fixed_bottom_navigation_icon2, tab2noUrl);
                FrescoUtils.bindGifFromResourceNew(fixed_bottom_navigation_icon3, tab3noUrl);
                FrescoUtils.bindGifFromResourceNew(fixed_bottom_navigation_iconrenwu, tabRenwunoUrl);
                fixed_bottom_navigation_title1.setTextColor(Color.parseColor(tab1yesColor));
                fixed_bottom_navigation_title2.setTextColor(Color.parseColor(tab2noColor));
                fixed_bottom_navigation_title3.setTextColor(Color.parseColor(tab3noColor));
                fixed_bottom_navigation_titlerenwu.setTextColor(Color.parseColor(tabRenwunoColor));
                if (bottomPlayBar == null)
                    return;
                bottomPlayBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Goes through the bar so the listener runs, and the listener then stores the tab being left
     * in preShowTabIndex. Two calls in a row therefore switch back and forth between two tabs.
     */
    public void selectPreTab() {
        selectTab(preShowTabIndex);
    }

    /**
     * Needs initBottomTab to have run, because the bar is used without a null check.
     */
    public void selectTab(int i) {
        bottomNavigationBar.selectTab(i);
    }

    /**
     * 根据后台配置更新底部导航的图标和文字颜色
     */
    private void updateHomeIcon(HomeIcons entity) {
        // Applies the server configuration item by item. A tab field changes only when the server
        // string is non-empty, so missing fields keep the defaults or earlier values. When several
        // items share a positiontype, they apply in list order and the last non-empty value wins.
        if (entity == null) {
            return;
        }
        if ((entity.errcode == 0) && (entity.result != null) && (entity.result.icons != null)) {
            List<HomeIcons.HomeIconItem> datas = entity.result.icons;
            if (datas != null && datas.size() > 0) {
                for (int i = 0; i < datas.size(); i++) {
                    HomeIcons.HomeIconItem item = datas.get(i);
                    // Mapping: story_home_icon drives tab 0 (the tab1 fields), cocos_task_icon
                    // drives tab 1 (tabRenwu), wk_home_icon drives tab 2 (tab2) and user_home_icon
                    // drives tab 3 (tab3).
                    if ("story_home_icon".equals(item.positiontype)) {
                        if (!StringUtils.isEmpty(item.iconurlselected)) {
                            tab1yesUrl = item.iconurlselected;
                        }
                        if (!StringUtils.isEmpty(item.iconurl)) {
                            tab1noUrl = item.iconurl;
                        }
                        if (!StringUtils.isEmpty(item.textcolor)) {
                            tab1noColor = item.textcolor;
                        }
                        if (!StringUtils.isEmpty(item.textcolorselected)) {
                            tab1yesColor = item.textcolorselected;
                        }
                    } else if ("cocos_task_icon".equals(item.positiontype)) {
                        if (!StringUtils.isEmpty(item.iconurlselected)) {
                            tabRenwuyesUrl = item.iconurlselected;
                        }
                        if (!StringUtils.isEmpty(item.iconurl)) {
                            tabRenwunoUrl = item.iconurl;
                        }
                        if (!StringUtils.isEmpty(item.textcolor)) {
                            tabRenwunoColor = item.textcolor;
                        }
                        if (!StringUtils.isEmpty(item.textcolorselected)) {
                            tabRenwuyesColor = item.textcolorselected;
                        }
                    } else if ("wk_home_icon".equals(item.positiontype)) {
                        if (!StringUtils.isEmpty(item.iconurlselected)) {
                            tab2yesUrl = item.iconurlselected;
                        }
                        if (!StringUtils.isEmpty(item.iconurl)) {
                            tab2noUrl = item.iconurl;
                        }
                        if (!StringUtils.isEmpty(item.textcolor)) {
                            tab2noColor = item.textcolor;
                        }
                        if (!StringUtils.isEmpty(item.textcolorselected)) {
                            tab2yesColor = item.textcolorselected;
                        }
                    } else if ("user_home_icon".equals(item.positiontype)) {
                        if (!StringUtils.isEmpty(item.iconurlselected)) {
                            tab3yesUrl = item.iconurlselected;
                        }
                        if (!StringUtils.isEmpty(item.iconurl)) {
                            tab3noUrl = item.iconurl;
                        }
                        if (!StringUtils.isEmpty(item.textcolor)) {
                            tab3noColor = item.textcolor;
                        }
                        if (!StringUtils.isEmpty(item.textcolorselected)) {
                            tab3yesColor = item.textcolorselected;
                        }
                    } else if ("mym_icon".equals(item.positiontype)) {
                        // For the story fragment's icon, iconurl comes first and iconurlselected
                        // is the fallback; nothing happens when storyFG is null.
                        if (storyFG != null) {
                            if (!StringUtils.isEmpty(item.iconurl)) {
                                storyFG.setUpMoyiMoIcon(item.iconurl);
                            } else if (!StringUtils.isEmpty(item.iconurlselected)) {
                                storyFG.setUpMoyiMoIcon(item.iconurlselected);
                            }
                        }
                    } else if ("product_superscript_home".equals(item.positiontype)) {
                        // The two superscript entries go to PrefStore. They check only for null,
                        // so an empty string is stored as it is, unlike the tab fields.
                        if (item.iconurl != null) {
                            PrefStore.getInstance().setHomeVipTagUrl(item.iconurl);
                        } else if (item.iconurlselected != null) {
                            PrefStore.getInstance().setHomeVipTagUrl(item.iconurlselected);
                        }
                    } else if ("product_superscript_list".equals(item.positiontype)) {
                        if (item.iconurl != null) {
                            PrefStore.getInstance().setListVipTagUrl(item.iconurl);
                        } else if (item.iconurlselected != null) {
                            PrefStore.getInstance().setListVipTagUrl(item.iconurlselected);
                        }
                    }
                }

                // Reruns the styling for the current page so new URLs and colours appear at once;
                // changing the fields alone updates nothing on screen.
                if(null != mViewPager) {
                    changeTab(mViewPager.getCurrentItem());
                }
            }
        }
    }

    /**
     * Sends a position to its styling method, then repositions the visible badges. An index
     * outside 0..3 styles nothing but still adjusts the badges.
     */
    private void changeTab(int item) {
        if (mViewPager == null)
            return;
        switch (item) {
            case INDEX_STROY_TAB:
                tabStory();
                break;
            case INDEX_RENWU_TAB:
                tabRenwu();
                break;
            case INDEX_WEIKE_TAB:
                tabWeike();
                break;
            case INDEX_MINE_TAB:

                tabMine();
                break;
        }
        adjustBadeItem();
    }

    /**
     * 是否在首页故事界面
     *
     * @return
     */
    public boolean isInHomeStoryPage() {
        // Reads mViewPager without a null check, so it is meant to be called after initView.
        if (this.mViewPager.getCurrentItem() == 0) {
            return true;
        }
        return false;
    }

    /**
     * 初始化底部导航栏
     */
    private void initBottomTab() {
        // Items are added in pager order, and tab 0 is the first selected. The tab-3 badges are
        // hidden before the listener is attached. Position 2 gets a literal label here, while
        // getPageTitle returns mTitles[2].
        bottomNavigationBar = (BottomNavigationBar) findViewById(R.id.main_tab_bottom_navigation_bar);
        bottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
        bottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);

        bottomNavigationBar
                .addItem(new BottomNavigationItem(R.drawable.homeprof_tab1_yes, mTitles[0]).setInactiveIconResource(R.drawable.homeprof_tab1_no)
                        .setInActiveColorResource(R.color.main_game_gray).setActiveColorResource(R.color.theme_main_green))
                .addItem(new BottomNavigationItem(R.drawable.homeprof_tabbbk_yes, mTitles[1]).setInactiveIconResource(R.drawable.homeprof_tabbbk_no)
                        .setInActiveColorResource(R.color.main_game_gray).setActiveColorResource(R.color.theme_main_green))
                .addItem(new BottomNavigationItem(R.drawable.homeprof_tab2_yes, "课程").setInactiveIconResource(R.drawable.homeprof_tab2_no)
                        .setInActiveColorResource(R.color.main_game_gray).setActiveColorResource(R.color.theme_main_green))
                .addItem(new BottomNavigationItem(R.drawable.homeprof_tab3_yes, mTitles[3]).setInactiveIconResource(R.drawable.homeprof_tab3_no)
                        .setInActiveColorResource(R.color.main_game_gray).setActiveColorResource(R.color.theme_main_green))
                .setFirstSelectedPosition(INDEX_STROY_TAB).initialise();
        hideMineBadeItem();
        hideMineBadeNumberItem();
        bottomNavigationBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // The previous index is saved before showTabIndex changes. The pager then moves,
                // styling and badge positions follow, and one analytics report goes out for the
                // tab. The true flag here differs from the false flag used by onResume.
                preShowTabIndex = showTabIndex;
                showTabIndex = position;
                mViewPager.setCurrentItem(position);
                changeTab(position);
                if (INDEX_RENWU_TAB == position) {
                    AnalysisBehaviorPointRecoder.my_kstask_show();//监测自身行为数据 任务
                } else if (INDEX_WEIKE_TAB == position) {
                    AnalysisBehaviorPointRecoder.mama_home_show(true);//监测自身行为数据 亲子学堂
                } else if (INDEX_MINE_TAB == position) {
                    AnalysisBehaviorPointRecoder.mine_home_show(true);//监测自身行为数据 我的（首页）
                } else if (INDEX_STROY_TAB == position) {
                    JSONObject object = new JSONObject();
                    object.put("name", "凯叔讲故事");
                    AnalysisBehaviorPointRecoder.home_show(object.toString(), true);//监测自身行为数据 首页
                }
            }

            @Override
            public void onTabUnselected(int position) {
            }

            @Override
            public void onTabReselected(int position) {
            }
        });
    }


    /**
     * 首次启动时初始化全局播放器最下面的专辑名字和图片
     */
    private void firstInitPlayBarIconAndName() {
        // Runs only while the player is not yet available. A cached list wins: its first story
        // with a playing flag of 1 becomes the start index, or index 0 when none has it. Without a
        // cache, the server list is requested, and the play bar fills in when the reply arrives.
        if (!PlayingControlHelper.isAvailable()) {
            final List<StoryBean> list = new ArrayList<>();
            final int playIndex = 0;
            List<StoryBean> cacheAllPlayList = PlayingProgressCacheHelper.getInstance().getAllStorysPlayingList();
            if (cacheAllPlayList != null && cacheAllPlayList.size() > 0) {
                int index = playIndex;
                for (int i = 0; i < cacheAllPlayList.size(); i++) {
                    if (cacheAllPlayList.get(i).getPlaying() == 1) {
                        index = i;//找到正在播放的索引
                        break;
                    }
                }
                list.addAll(cacheAllPlayList);
                PlayingControlHelper.setAblumBean(null);
                LogUtil.e("从缓存读取数据列表");
                PlayingControlHelper.setPlayingList(list, false, index);
                PlayingControlHelper.setTitle("播放列表");
                updatePlayBarIconAndName();
            } else {// 无本地缓存时，请求后台，选出一张专辑列表，并播放第一首
                // Sends the short display name of the default time zone and the current time in
                // milliseconds with the request.
                String nowTimeZoneDisplayName = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
                HttpRequestHelper.getNewUserPageList(nowTimeZoneDisplayName, System.currentTimeMillis(), new RetrofitCallback<BaseResponseEntity<List<StoryAblumInfoBean>>>() {
                    @Override
                    public void onSuccess(BaseResponseEntity<List<StoryAblumInfoBean>> result) {
                        try {
                            List<StoryAblumInfoBean> data = (List<StoryAblumInfoBean>) result.result;
                            // Uses only the first album of the reply, and only when that album has
                            // at least one story.
                            if (data != null && data.size() > 0 && data.get(0) != null && data.get(0).getStorylist() != null && data.get(0).getStorylist().size() > 0) {
                                StoryAblumInfoBean record = data.get(0);
                                for (StoryBean story : record.getStorylist()) {
                                    // Each story is initialised with its own clone of the album,
                                    // or with null when the record has no album.
                                    story.init(record.getAlbum() == null ? null : record.getAlbum().clone());
                                    // The album id does not change inside the loop, so any match
                                    // happens on the first story. The list then becomes just that
                                    // story, and UrlConstants.albumid is reset to empty so later
                                    // calls cannot match. Example: albumid "42" with an album id
                                    // of 42 gives a one-story list; any other value adds every
                                    // story.
                                    if (UrlConstants.albumid.equals(String.valueOf(record.getAlbum().getAblumid()))) {
                                        list.clear();
                                        list.add(story);
                                        UrlConstants.albumid = "";
                                        break;
                                    }
                                    list.add(story);
                                }
                                PlayingControlHelper.setAblumBean(null);
                                PlayingControlHelper.setPlayingList(list, false, playIndex);
                                PlayingControlHelper.setTitle("播放列表");

                                updatePlayBarIconAndName();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Walks three private InputMethodManager fields by reflection and sets a field to null when it
     * holds a View whose context is destContext. A View from another context stops the loop and
     * leaves the remaining fields as they are; a null or non-View value moves on to the next
     * field. Reflection errors, such as a field that is not declared, are printed and the loop
     * continues.
     */
    public static void fixInputMethodManagerLeak(Context destContext) {
        if (destContext == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        Field f = null;
        Object obj_get = null;
        for (int i = 0; i < arr.length; i++) {
            String param = arr[i];
            try {
                f = imm.getClass().getDeclaredField(param);
                if (!f.isAccessible()) {
                    f.setAccessible(true);
                }
                obj_get = f.get(imm);
                if (obj_get != null && obj_get instanceof View) {
                    View v_get = (View) obj_get;
                    if (v_get.getContext() == destContext) {
                        f.set(imm, null);
                    } else {
                        break;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Subscribe
    public void onEventFavourClick(FavourBean bean) {
        LogUtil.d("maintab", "enter11111");
        addToMyFaver(bean.isfavour);
    }

    @Subscribe
    public void onEventAudioIconClick(AudioIconClickEvent audioIconClickEvent) {
        toPlayingActivityOnAudeoIconClick();
    }

    @Subscribe
    public void onEventPlayState(EXOPlayStateEvent playStateEvent) {
        updatePlayBarIconAndName();
    }

    /**
     * Toggles the playing story's favourite state for a logged-in user with a network connection.
     * The cache picks the request: a story not in the cache sends favourite, a cached one sends
     * cancel. The cache changes only on a server state of 1 or 0 respectively. The player's
     * favourite state is refreshed after any reply that gets that far, and exceptions are
     * swallowed.
     */
    private void addToMyFaver(boolean isfavour) {
        if (isCanFaver()) {
            StoryBean playingStory = PlayingControlHelper.getPlayingStory();
            if (playingStory != null) {
                boolean currIsFaver = FavorStoryCacheUtil.containInFavorStoryList(playingStory.getStoryid());
                // Captured before the request, so the toast reflects whether audio was playing at
                // the moment of the tap, not when the reply arrives.
                final boolean xiayiqi = !MusicServiceUtil.isPlaying();
                if (!currIsFaver) {
                    // 收藏
                    HttpRequestHelper.favoriteStory(playingStory.getStoryid(), new RetrofitCallback<BaseResponseEntity<FavorState>>() {
                        @Override
                        public void onSuccess(BaseResponseEntity<FavorState> entity) {
                            try {
                                if (entity != null && entity.isSuccess() && entity.getResult() != null && entity.getResult().state == 1) {
                                    FavorStoryCacheUtil.cacheInFavorStoryList(playingStory.getStoryid());
                                    if (xiayiqi) {
                                        ToastUtil.toast("收藏成功，下一次播放到这里时我会提醒您");
                                    } else {
                                        ToastUtil.toast("收藏成功，一会我会提醒您去收听");
                                    }
                                }
                                MusicServiceUtil.updateFavorSTateAndAblumTitle();
                            } catch (Exception e) {
                            }
                        }
                    });
                } else {
                    // 取消收藏
                    HttpRequestHelper.favoriteStoryCancel(playingStory.getStoryid(), new RetrofitCallback<BaseResponseEntity<FavorState>>() {

                        @Override
                        public void onSuccess(BaseResponseEntity<FavorState> entity) {
                            try {
                                if (entity != null && entity.isSuccess() && entity.getResult() != null && entity.getResult().state == 0) {
                                    FavorStoryCacheUtil.removeFavorStoryList(playingStory.getStoryid());
                                    ToastUtil.toast("不再收藏");
                                }

                                MusicServiceUtil.updateFavorSTateAndAblumTitle();
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Requires both a login and a network; otherwise the tap is dropped without any message.
     */
    private boolean isCanFaver() {
        if (!KaishuApplication.isLogined()) {
            return false;
        }
        return CommonUtils.isNetworkAvailable();
    }

    /**
     * 先用缓存的底部导航配置更新，再从后台获取最新配置
     */
    private void updateHomeIconFromNet() {

        // Needs the icon views, so it must run after initView has found them, which is where
        // initView calls it.
        if (fixed_bottom_navigation_icon1 == null) {
            return;
        }
        // Applies the cached configuration first, so the bar shows the last known look without
        // waiting for the network.
        String getHomeserviceThemesStr = (String) SPUtils.get("getHomeserviceThemes", "");
        if (!TextUtils.isEmpty(getHomeserviceThemesStr)) {
            HomeIcons entity = HomeIcons.parse(getHomeserviceThemesStr);
            updateHomeIcon(entity);
        }
        HttpRequestHelper.getHomeserviceThemes(new RetrofitCallback<HomeIcons>() {
            @Override
            public void onSuccess(HomeIcons entity) {//服务器触发
                // Applies and saves the reply when it is null, when no cache exists, or when its
                // toString differs from the cached text; an identical reply is skipped. A null
                // reply goes to updateHomeIcon, which returns at once, and the saved text becomes
                // empty, so the next start skips the cached step.
                try {
                    //判读更新的数据是否合法，缓存上次的数据
                    if (entity == null || TextUtils.isEmpty(getHomeserviceThemesStr) || !getHomeserviceThemesStr.equals(entity.toString())) {
                        // 更新底部导航栏动效下载，(故事 乐园 启蒙 我的)
                        updateHomeIcon(entity);
                        SPUtils.put("getHomeserviceThemes", entity == null ? "" : entity.toString());
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Subscribe
    public void onEventLoginOrOut(LoginOrOutEvent event) {
        // Handles login and logout. On login, a new user sees the first gift if the story page is
        // visible. On logout, the two per-user flags for the user in the event are reset to false.
        // Both fragments are refreshed in either case.
        if (storyFG != null) {
            if (KaishuApplication.isLogined()) {
                MasterUser masterUser = KaishuApplication.getMasterUser();
                boolean user_is_new = (boolean) SPUtils.get("user_is_new" + masterUser.getUserid(), false);
                if (user_is_new && storyFG.isVisibleToUser) {
                    storyFG.showKaishuTheFirstGift();
                }
            } else {
                String userid = event.userid;
                // userid must be numeric text, because parseInt throws NumberFormatException
                // otherwise; ids of 0 or less are ignored.
                if (!TextUtils.isEmpty(userid) && Integer.parseInt(userid) > 0) {
                    SPUtils.put("key_has_show_kaishu_first_gitf" + userid, false);
                    SPUtils.put("user_is_new" + userid, false);
                }
            }
            storyFG.onRefresh();//更新故事界面上拉下降
        }
        if (weikeFG != null) {
            weikeFG.onRefresh();
        }
    }

    @Subscribe
    public void onEventTrainingCampDismiss(TrainingCampDismissEvent event) {
        // Moves to tab 2 unless that tab is already shown or showTabIndex equals getChildCount()
        // minus one. getChildCount counts the page views attached to the pager, which is 4 once
        // all pages are attached, leaving index 3 excluded. The move goes through the bar, so the
        // listener runs.
        if (event != null && showTabIndex != mViewPager.getChildCount() - 1 && showTabIndex != 2) {
            showTabIndex = 2;
            if (bottomNavigationBar != null) {
                bottomNavigationBar.selectTab(showTabIndex);
            }
        }
    }

    /**
     * Takes a View parameter, the signature android:onClick needs, and opens the member detail
     * page.
     */
    public void memberdetail(View v) {
        Intent intent = new Intent(this, MemberDetailActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to mineFG after the base handling.
        super.onActivityResult(requestCode, resultCode, data);
        if (mineFG != null) {
            mineFG.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //每当app启动时校验设备绑定数量是否超过限定
        deviceLimitLoginAgainIfLogined();

        // The requested tab and the bus registration are set up before super.onCreate;
        // cutToSpecifyTabIndex later compares the bar with this value.
        showTabIndex = getIntent().getIntExtra(INITINDEX, showTabIndex);
        BusProvider.getInstance().register(this);
        super.onCreate(savedInstanceState);
        // bExist and the static top activity stay set until onDestroy clears them.
        MainTabActivity.bExist = true;
        setMainTopActivity(this);
        // Startup work after base creation, in this order: analytics binding, version check, push
        // registration, web-link jump, HMS connect, first play list and first-run guide.
        initAnalyService();
        updateVersionFromServer();
        bindJpushDevice();
        schemaJump();
        HMSAgentConnect();
        LogUtil.d("maintab", DeviceUtils.getDeviceBrand());
        firstInitPlayBarIconAndName();
        FirstInstallHelper.showGuideOnFirstRun(this);
    }

    /**
     * 判断本机app是否已经登陆，如果登陆了，就每次验证一次是否能够正常登陆
     */
    private void deviceLimitLoginAgainIfLogined() {
        // Runs only for a logged-in user; the callback only logs.
        if (!KaishuApplication.isLogined()) return;
        LogUtil.e("loginagain:begin");
        HttpRequestHelper.loginAgain(new RetrofitCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                LogUtil.e("loginagain:end");
            }
        });
    }


    /**
     * 自动更新apk
     */
    private void updateVersionFromServer() {
        HttpRequestHelper.versionUpdate(new RetrofitCallback<VersionBeanData>() {
            @Override
            public void onSuccess(VersionBeanData entity) {
                try {
                    showUpdateDialog(entity);
                } catch (Exception e) {
                }
            }
        });
    }

    private boolean showUpdateDialog(VersionBeanData data) {
        // Shows a dialog only when the server version code is higher than the installed one and
        // isforce is 2. In that case the dialog cannot be cancelled and the cancel button is
        // disabled. Returns true only when the dialog is shown.
        if (data != null && data.result != null) {
            final VersionBeanData version = data.result;
            if (DeviceUtils.getVersionCode() < version.versioncode) {
                if (version.isforce == 2) {
                    ViewHolder holder = new ViewHolder(R.layout.ks_dialog_activity_update_show);
                    DialogPlusBuilder builder = DialogPlus.newDialog(getContext())
                            .setContentHolder(holder)
                            .setContentBackgroundResource(R.color.app_transparent)
                            .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                            .setGravity(Gravity.CENTER)
                            .setOnDismissListener(null)
                            .setOnCancelListener(null)
                            .setExpanded(false);
                    boolean cancelable = version.isforce == 2 ? false : true;
                    final DialogPlus updateDialog = builder.setCancelable(cancelable)
                            .create();
                    final View confirm = updateDialog.findViewById(R.id.magic_update_confirm);
                    View cancel = updateDialog.findViewById(R.id.magic_update_cancle);
                    if (version.isforce == 2) {
                        cancel.setEnabled(false);
                    } else {
                        cancel.setEnabled(true);
                    }
                    TextView desc = (TextView) updateDialog.findViewById(R.id.haibao_dialog_content_text);
                    desc.setText(version.upgradedescription);
                    // An empty download URL leaves the dialog open. Otherwise AliyunKsDownManager
                    // starts the download into the app's download folder, using the version name
                    // and type, and the dialog closes.
                    confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIUmengHelper.clickUpdateApk(confirm.getContext());
                            if (TextUtils.isEmpty(version.downloadurl)) {
                                return;
                            }
                            AliyunKsDownManager.getInstance().downloadFile(version.versionname, getApplicationContext().getPackageName(),
                                    StorageUtils.getKSDownFolderPath(), version.downloadurl, version.versiontype, true, null);
                            updateDialog.dismiss();
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIUmengHelper.cancelUpdateApk(context);
                            updateDialog.dismiss();
                        }
                    });
                    updateDialog.show();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // The static reference, bus registration, download listeners and playing callbacks are
        // released before super.onDestroy. The input-method cleanup runs after it, and bExist
        // turns false last.
        setMainTopActivity(null);
        BusProvider.getInstance().unregister(this);
        AliyunKsDownManager.getInstance().removeAllFileDownloadListeners();
        MusicServiceUtil.removeAllPlayingCallBack();
        AnalysisBehaviorPointRecoder.syncDatebaseWhenExit();

        AnalysisBehaviorServiceHelper.onFirstStartReport();

        super.onDestroy();
        fixInputMethodManagerLeak(this);
        MainTabActivity.bExist = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 点击手机的后退键时，关闭下载弹出窗
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A showing mPopupDialog is closed and the key event is consumed; otherwise the key
            // goes to the base handler.
            if (mPopupDialog != null && mPopupDialog.isShowing()) {
                mPopupDialog.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the extra from the current intent, and onNewIntent calls setIntent first so this sees
     * the newest extras. An empty or missing value opens nothing.
     */
    private void schemaJump() {
        if (getIntent() != null) {
            mSchemaWebUrl = getIntent().getStringExtra(SCHEMA_WEBURL);
            if (!TextUtils.isEmpty(mSchemaWebUrl)) {
                CommonWebviewActivity.startActivity(this.getContext(), "凯叔讲故事", mSchemaWebUrl);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A new intent without the extra keeps the current showTabIndex. The bar is selected at
        // once, without the 500 ms delay used at start.
        showTabIndex = intent.getIntExtra(INITINDEX, showTabIndex);
        if (bottomNavigationBar != null) {
            bottomNavigationBar.selectTab(showTabIndex);
        }
        schemaJump();
    }

    /**
     * 设备未注册推送时，上传设备信息进行注册
     */
    private void bindJpushDevice() {
        // Requests registration only while the jpush_have_register preference is false or absent;
        // the reply is ignored here.
        Boolean jpush_have_register = (Boolean) SPUtils.get("jpush_have_register", false);
        if (!jpush_have_register) {//未注册 就去注册
            //注册
            HttpRequestHelper.jpushIMEIRecord(new RetrofitCallback<BaseResponseEntity<JpushAddressBean>>() {
                @Override
                public void onSuccess(BaseResponseEntity<JpushAddressBean> entity) {
                }
            });
        }
    }

    @Override
    protected void onPause() {
        // Marks the story fragment as hidden, so onEventLoginOrOut does not show the gift while
        // the activity is paused; onResume sets the flag back for the story tab.
        super.onPause();
        if (storyFG != null) {
            storyFG.isVisibleToUser = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a page view for the current tab with the false flag, unlike the true flag sent
        // on tab selection. Only the story tab also restores the visibility flag and checks for
        // the first gift, and only after the fragment reports that it is created.
        if (mViewPager != null) {
            if (mViewPager.getCurrentItem() == 3) {
                AnalysisBehaviorPointRecoder.mine_home_show(false);//监测自身行为数据 我的（首页）
            } else if (mViewPager.getCurrentItem() == 1) {
                AnalysisBehaviorPointRecoder.my_kstask_show();//监测自身行为数据 任务
            } else if (mViewPager.getCurrentItem() == 2) {
                AnalysisBehaviorPointRecoder.mama_home_show(false);//监测自身行为数据 亲子学堂
            } else if (mViewPager.getCurrentItem() == 0) {
                JSONObject object = new JSONObject();
                object.put("name", "凯叔讲故事");
                AnalysisBehaviorPointRecoder.home_show(object.toString(), false);
                if (storyFG != null && storyFG.isCreated()) {
                    storyFG.isVisibleToUser = true;
                    checkNeedShowKaishuFirstGift();
                }
            }
        }
        // Refreshes the badges from the server on every resume.
        getRedDotState();
    }

    /**
     * Moves animView from startPoint to endPoint over 800 ms along a path from BezierEvaluator,
     * then removes the view from vp. The control point is midway across and 100 dp above the
     * start. Example with 1 dp = 3 px: a start of (100, 800) and an end of (500, 1600) give the
     * control point (300, 500). The points become translations, so they must be in vp's
     * coordinates.
     */
    public void startBeizerAnimation(Point startPoint, Point endPoint, ViewGroup vp, View animView) {
        if (vp == null || animView == null) {
            return;
        }
        float endY = endPoint.y - startPoint.y;//当前的点平移到目标点，Y坐标需要下降的距离

        if (startPoint != null && endPoint != null) {
            Point centerPoint = new Point((startPoint.x + endPoint.x) / 2,
                    (int) (startPoint.y - CommonUtils.dp2px(100)));
            ValueAnimator valueAnimator = ValueAnimator.ofObject(new BezierEvaluator(centerPoint), startPoint, endPoint);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Point p = (Point) animation.getAnimatedValue();
                    animView.setTranslationX(p.x);
                    animView.setTranslationY(p.y);
                }
            });
            valueAnimator.setDuration(800);
            valueAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    vp.removeView(animView);
                }

            });
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.start();
        }
    }

    public void toPlayingActivityOnAudeoIconClick() {
        if (storyFG != null) {
            storyFG.audioIconViewClickFunction();
        }
    }

    /**
     * 点击听眼下，在首页显示四个图标，呼应打开听页面
     */
    public void showQinziBadeItem() {
        // Sets the translation each time the badge is shown; the offsets do not change after
        // calculateVariables.
        if (pointView2 != null) {
            pointView2.setVisibility(View.VISIBLE);
            pointView2.setTranslationX(point2Wno);
            pointView2.setTranslationY(-point2Hno);
        }
    }

    public void hideQinziBadeItem() {
        if (pointView2 != null) {
            pointView2.setVisibility(View.GONE);
        }
    }

    /**
     * 点击用户，在首页显示四个图标，对应用户红点
     */
    public void showMineBadeItem() {
        if (pointView3 != null) {
            pointView3.setVisibility(View.VISIBLE);
            pointView3.setTranslationX(point3Wno);
            pointView3.setTranslationY(-point3Hno);
        }
    }

    public void hideMineBadeItem() {
        if (pointView3 != null) {
            pointView3.setVisibility(View.GONE);
        }
    }

    /**
     * 点击用户，在首页显示四个图标，对应数字
     */
    public void showMineBadeNumberItem(int num) {
        if (tv_badge_number != null) {
            // Shows the number as plain text, with no upper cap.
            tv_badge_number.setText(num + "");
            tv_badge_number.setVisibility(View.VISIBLE);
            tv_badge_number.setTranslationX(point4Wno);
            tv_badge_number.setTranslationY(-point4Hno);
        }
    }

    public void hideMineBadeNumberItem() {
        if (tv_badge_number != null) {
            tv_badge_number.setVisibility(View.GONE);
        }
    }

    /**
     * 点击乐园，在首页显示四个图标，对应乐园红点
     * <p>
     * 游戏进入
     */
    public void showGameTaskBadeItem() {
        // Uses the tab-1 offsets point1Wno and point1Hno; tabRenwu hides this dot when tab 1 is
        // opened.
        if (mPointView1 != null) {
            mPointView1.setVisibility(View.VISIBLE);
        }
        if (null != mPointView1) {
            mPointView1.setTranslationX(point1Wno);
            mPointView1.setTranslationY(-point1Hno);
        }
    }

    public void hideGameTaskBadeItem() {
        if (mPointView1 != null) {
            mPointView1.setVisibility(View.GONE);
        }
    }

    /**
     * 设置ViewPager切换动画的时间
     */
    private void setViewPagerScrollSpeed() {
        // Replaces ViewPager's private mScroller with FixedSpeedScroll by reflection. Any failure
        // is ignored, and the pager keeps its own scroller.
        try {
            Field mField;
            mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            FixedSpeedScroll mScroller = new FixedSpeedScroll(mViewPager.getContext());
            mField.set(mViewPager, mScroller);
        } catch (Exception e) {
        }
    }

    public void showCastScreenHintDialog() {
        DialogFactory.showCastScreenHintDialog(this);
    }

    public void getRedDotState() {
        // Story-page dots: when homepage_red_dot is set and the koala count, the message count or
        // the message flag is non-zero, the three-dot variant shows. Otherwise any one of those
        // shows the single dot, and none of them hides it. Example: homepage_red_dot false and
        // messageCount 2 lead to showRedDot.
        HttpRequestHelper.getReddotState(new RetrofitCallback<BaseResponseEntity<RedDotState>>() {
            @Override
            public void onSuccess(BaseResponseEntity<RedDotState> result) {
                try {
                    RedDotState redDotState = result.getResult();
                    if (redDotState == null) {
                        return;
                    }
                    if (redDotState.homepage_red_dot && (redDotState.koalainfoCount > 0 || redDotState.messageCount > 0 || redDotState.msgRedDot)) {
                        storyFG.showThreeRedDot();
                        return;
                    }
                    if (redDotState.koalainfoCount > 0 || redDotState.messageCount > 0 || redDotState.msgRedDot) {
                        storyFG.showRedDot();
                    } else {
                        storyFG.hideRedDot();
                    }
                } catch (Exception e) {
                }
            }
        });
        // 我的页面的消息、优惠券红点
        if (mineFG != null && KaishuApplication.isLogined()) {
            // Runs only for a logged-in user with a mine fragment. The coupon count is saved to
            // preferences before both mine-page badges are refreshed.
            HttpRequestHelper.getMsgReadState(new RetrofitCallback<ReddotStateInfo.MsgReadState>() {
                @Override
                public void onSuccess(ReddotStateInfo.MsgReadState result) {
                    SPUtils.put(SPUtils.IS_HAVE_COUPONRED, result.couponcount);
                    mineFG.showOrHideMsgRed(result);
                    mineFG.showOrHideCoponRed();
                }
            });
        }
    }

    /**
     * Flies an image from screen point (x, y) to the play bar. Screen coordinates become
     * root-frame coordinates by subtracting the frame's screen position. Example: a frame at (0,
     * 72), x 300, y 900 and a play bar at (0, 1700) give a start of (300, 828) and an end of (0,
     * 1628). The animation starts from a runnable posted on the play bar.
     */
    public void addAnim(String url, final int x, final int y) {
        final ViewGroup targetView = getRootFrame();
        if (targetView == null) {
            return;
        }
        if(bottomPlayBar == null) {
            return;
        }
        // The view is inflated without a parent, sized to 40 dp and given an elevation of 100 so
        // it draws above siblings with lower elevation.
        final SimpleDraweeView simpleDraweeView = (SimpleDraweeView) View.inflate(getContext(), R.layout.animi_story, null);
        int dp40 = CommonUtils.dp2px(40);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dp40, dp40);
        simpleDraweeView.setLayoutParams(params);
        simpleDraweeView.setImageURI(url);
        targetView.addView(simpleDraweeView);
        int[] start = new int[2];
        targetView.getLocationOnScreen(start);
        final int offestX = start[0];
        final int offestY = start[1];

        final int toX = x - offestX;
        final int toY = y - offestY;
        simpleDraweeView.setTranslationX(toX);
        simpleDraweeView.setTranslationY(toY);
        ViewCompat.setElevation(simpleDraweeView, 100);
        int[] endLocation = new int[2];
        bottomPlayBar.getLocationOnScreen(endLocation);
        final int endX = endLocation[0];
        final int endY = endLocation[1];
        bottomPlayBar.post(new Runnable() {
            @Override
            public void run() {
                Point startPoint = new Point(toX, toY);
                Point endPoint = new Point(endX - offestX, endY - offestY);
                startBeizerAnimation(startPoint, endPoint, targetView, simpleDraweeView);
            }
        });
    }

    /**
     * 底部导航对应的页面
     */
    private class BottomTabPagerAdapter extends FragmentPagerAdapter {

        BottomTabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Count and items come straight from mFragments, so the list must be filled before the
         * adapter is set, as initView does.
         */
        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when its FragmentManager has no fragment for
            // that position yet; the instance from the list is returned as it is.
            return mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from mTitles, which are separate from the labels given to the bottom bar
            // items.
            return mTitles[position];
        }
    }
}
