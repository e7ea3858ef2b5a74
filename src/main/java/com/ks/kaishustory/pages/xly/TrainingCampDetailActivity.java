/*
 * Shows a training camp product detail page. The product id and launch flags come from the intent,
 * one HTTP call fetches the detail, and the result fills a collapsing header, a two-tab pager
 * (description and course list fragments) and a bottom buy or attend bar. parseNetData stores the
 * product info, the stage id and the current course progress in fields that the click handlers
 * (buy or attend, homework or trial, teacher, share, gift) read later, so most of those handlers
 * do nothing until a load succeeds. Event bus subscriptions for login changes, course updates,
 * payment success and card commits each call getDetailData again to reload the page. The touch
 * dispatcher and the offset listener snap the app bar open or closed and swap the back icon for
 * the collapsed title. Analytics calls share one JSON built from the product id, the buy and
 * check-in flags, the camp id and the current course id.
 */
package com.ks.kaishustory.pages.xly;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.activity.impl.BaseCommonAudioColumnActivity;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.bean.MasterUser;
import com.ks.kaishustory.bean.smallknowledge.XLYCard;
import com.ks.kaishustory.bean.trainingcamp.CampCourseItemData;
import com.ks.kaishustory.bean.trainingcamp.CampProductInfoData;
import com.ks.kaishustory.bean.trainingcamp.MyCouseDeatailData;
import com.ks.kaishustory.bean.trainingcamp.MyCouseDeatailData.CampStageCourseInfoBean;
import com.ks.kaishustory.bean.trainingcamp.MyCouseDeatailData.CampStageUserBean;
import com.ks.kaishustory.bean.trainingcamp.MyCouseDeatailData.SignInfoBean;
import com.ks.kaishustory.bean.trainingcamp.MyCouseDeatailData.StageCremonyInfoBean;
import com.ks.kaishustory.bean.trainingcamp.TrainingCampDetailBean;
import com.ks.kaishustory.event.CommitSuccessEvent;
import com.ks.kaishustory.event.CourseUpdateEvent;
import com.ks.kaishustory.event.FinishActivityEvent;
import com.ks.kaishustory.event.LoginOrOutEvent;
import com.ks.kaishustory.event.PayOkEvent;
import com.ks.kaishustory.event.TrainingCampDismissEvent;
import com.ks.kaishustory.pages.login.activity.LoginByPhoneActivity;
import com.ks.kaishustory.pages.myaddress.ShippingAddressVerifyActivity;
import com.ks.kaishustory.pages.mycollection.MyPagerAdapter;
import com.ks.kaishustory.pages.simple.VipGiftActivity;
import com.ks.kaishustory.pages.trainingcamp.CampCourseDetailActivity;
import com.ks.kaishustory.pages.trainingcamp.MyHomeWorkActivity;
import com.ks.kaishustory.pages.trainingcamp.ShareTemplateManager;
import com.ks.kaishustory.pages.trainingcamp.TrainingCampSummaryActivity;
import com.ks.kaishustory.request.HttpRequestBase;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.JsonParserUtils;
import com.ks.kaishustory.utils.PayUiUtils;
import com.ks.kaishustory.utils.ToastUtil;
import com.ks.kaishustory.view.NoScrollViewPager;
import com.ks.kaishustory.view.scrollposition.AppBarManager;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 产品详情
 */

public class TrainingCampDetailActivity extends BaseCommonAudioColumnActivity implements AppBarManager, View.OnClickListener {

    //外部跳转到详情页面的Key
    public static final String CAMP_PRODUCT_ID = "camp_product_id";
    /**
     * Boolean extra. When true, the first load that returns course detail also opens the enrolment
     * notice dialog, and the flag is then cleared.
     */
    public static final String CAMP_AUTO_NOTICE = "camp_auto_notice";
    /**
     * Boolean extra. When true and the product is already bought, the course fragment is asked
     * once to scroll to the product section.
     */
    public static final String CAMP_TO_PRODUCT_FLOOR = "camp_to_product_floor";
    /**
     * Boolean extra. When true and the detail reports a free video, the first description refresh
     * collapses the header and scrolls to the free section.
     */
    public static final String CAMP_TO_FREELOOK = "camp_to_freelook";
    private AppBarLayout appBarLayout;
    private SimpleDraweeView topIv;
    private View mTopGiftLayout;
    private Toolbar mToolBar;
    private View mBottonLayout;

    private TextView mProductNameTv;
    private TextView mPorductSubTv;
    private TextView mStartDateTv;
    private TextView mAlreadyCountTv;
    private TextView mJoinCountTv;
    private TextView mRealPriceTv;
    private TextView mHuaPriceTv;
    private ImageView mLeftIv;
    private TextView mLeftText;

    private View teacherLayout;
    private TextView teacherTv;

    private TextView mTvBuyState;
    private ImageView mIvBtnLeftIcon;
    private TextView mTvMemberHuaPrice;

    private NoScrollViewPager vp;
    private View rootTabView;
    private XTabLayout tabLayout;
    private View mLayoutDetailBuystate;
    private View mLayoutDetailPrice;
    private View mLayoutListened;

    private ImageView backIcon;
    private TextView midTextview;
    private ImageView shareIcon;

    private CampProductInfoData mInfoData;

    /**
     * True while the bar is scrolled out by at most half its range. For example, a range of 400
     * and an offset of -150 gives 0.375, so it is true. The offset listener recomputes it on every
     * change.
     */
    private boolean bEXPANDED = true;
    private int mStageId;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();
    private MyPagerAdapter myPagerAdapter;
    private boolean isToFreeLook;//是否是点击课程免费听进入本详情页面的
    private TrainingCampDescFragment mContentDescFragment;
    private CampDetailCourseListFragment mCourseFragment;
    /**
     * Stays 0 until a load returns a stage user. It is passed on to the summary page when the
     * teacher row is tapped.
     */
    private int mUserType;// 0-非老师，1-老师 2-助教

    private MyCouseDeatailData mMyCouseDeatailData;

    /**
     * Compared with the start status from the course info. Only this value lets the user enter the
     * class page.
     */
    private final int STATUS_START_CLASS = 1;
    /**
     * Fee type handed to the payment sheet for a direct purchase.
     */
    private final int FEETYPE_CHARGE = 1;
    private String mProductId;

    /**
     * Course id of the user's current progress from the last load. It stays 0 until course info
     * arrives, selects the video url, and is sent as "corse_id" in analytics.
     */
    private long mCurrenProcessCourseId;
    /**
     * Null when no course in the stage list has the current course id.
     */
    private String mCurrentCourseVideoUrl;
    /**
     * 1 means the product has a free trial section. This value shows or hides the trial button and
     * gates the free-look scroll.
     */
    private int mHasFreeVideo;
    private boolean isAutoNotice;//自动请求入学须知
    /**
     * Shared by both click paths for the trial/homework button, so two taps less than 1000 ms
     * apart count as one.
     */
    private long lastClickTime = 0;
    private boolean isScrollToProductFloor;//是否要自动滚动到产品信息列表
    private boolean isViewVisable;//页面是否可见
    /**
     * Set to "Y" or "N" in refreshDetailData. It stays null until the first successful load.
     */
    private String pointBuy;//是否购买
    /**
     * Set only when the load carries sign info: status 2 gives "Y", any other status gives "N".
     * Otherwise it keeps its previous value or null.
     */
    private String pointPuch;//是否打卡

    /**
     * Plain launch that passes only the product id. All three flags are read back as false.
     */
    public static void startActivity(Context context, String productId) {
        Intent intent = new Intent(context, TrainingCampDetailActivity.class);
        intent.putExtra(CAMP_PRODUCT_ID, productId);
        context.startActivity(intent);
    }

    /**
     * 自动请求入学须知
     */
    public static void startActivityAutoNotice(Context context, String productId) {
        Intent intent = new Intent(context, TrainingCampDetailActivity.class);
        intent.putExtra(CAMP_PRODUCT_ID, productId);
        intent.putExtra(CAMP_AUTO_NOTICE, true);
        context.startActivity(intent);
    }

    /**
     * 以新任务栈打开，并滚动到产品信息列表
     */
    public static void startActivityNewTask(Context context, String productId) {
        Intent intent = new Intent(context, TrainingCampDetailActivity.class);
        intent.putExtra(CAMP_PRODUCT_ID, productId);
        // FLAG_ACTIVITY_NEW_TASK lets this launch work from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(CAMP_TO_PRODUCT_FLOOR, true);
        context.startActivity(intent);
    }

    /**
     * 跳转到可免费听
     */
    public static void startActivityToFreeLook(Context context, String productId) {
        Intent intent = new Intent(context, TrainingCampDetailActivity.class);
        intent.putExtra(CAMP_PRODUCT_ID, productId);
        intent.putExtra(CAMP_TO_FREELOOK, true);
        context.startActivity(intent);
    }

    /**
     * Returns the id read from the intent. It is null if the extra was absent.
     */
    public String getProductId() {
        return mProductId;
    }

    /**
     * True between onResume and onPause.
     */
    public boolean getViewVisable() {
        return isViewVisable;
    }

    @Override
    protected String getUmPageName() {
         return null;
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected void customBack() {
        // Posts the same dismiss event as the system back path, so the previous page is notified
        // either way.
        setResultBundle();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        /**松手时根据滚动比例展开或收起AppBar**/
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (appBarLayout != null) {
                // The ratio of the current scroll to the full range decides the snap. For example,
                // a getY of -300 with a range of 400 gives 0.75, so the bar collapses. With a
                // range of 0 the float division yields NaN, the comparison is false, and the bar
                // collapses.
                boolean bOpenAppBar = (Math.abs(appBarLayout.getY()) / appBarLayout.getTotalScrollRange()) <= 0.5;
                appBarLayout.setExpanded(bOpenAppBar, true);
            }
        }
        // The snap is requested before the event is dispatched, so it happens on every finger
        // release whichever child handles the touch.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void setContentViewBefore() {
        super.setContentViewBefore();

        // Extras are read before the content view is built, so initContentView and the first fetch
        // can use them.
        isToFreeLook = getIntent().getBooleanExtra(CAMP_TO_FREELOOK, false);
        mProductId = getIntent().getStringExtra(CAMP_PRODUCT_ID);
        isAutoNotice = getIntent().getBooleanExtra(CAMP_AUTO_NOTICE, false);
        isScrollToProductFloor = getIntent().getBooleanExtra(CAMP_TO_PRODUCT_FLOOR, false);
        // An empty id only shows a toast. Setup and the request still go ahead with that id.
        if (TextUtils.isEmpty(mProductId)) {
            ToastUtil.showMessage("数据异常");
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_training_camp_detail_layout;
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {

        // Exposure analytics are sent before any data loads, so no camp id is available yet for
        // content_id.
        JsonObject pointObj = new JsonObject();
        pointObj.addProperty("product_id", mProductId);
        pointObj.addProperty("content_id", "");
        pointObj.addProperty("content_type", "fmxly");
        AnalysisBehaviorPointRecoder.fmxly_detail_show(pointObj.toString());


        appBarLayout = (AppBarLayout) findViewById(R.id.xly_app_bar_layout);
        // A small elevation keeps the app bar drawn above the scrolling content.
        ViewCompat.setElevation(appBarLayout, 1.0f);
        mToolBar = (Toolbar) findViewById(R.id.tool_bar);
        mBottonLayout = findViewById(R.id.buy_layout);

        setSupportActionBar(mToolBar);

        initTopView();

        backIcon = (ImageView) findViewById(R.id.header_back_image);
        midTextview = (TextView) findViewById(R.id.header_middle_text);
        // mInfoData is still null here, so the collapsed title starts empty until
        // refreshDetailData sets it.
        midTextview.setText(getTitleName());
        midTextview.setVisibility(View.INVISIBLE);
        shareIcon = (ImageView) findViewById(R.id.header_right_image);
        shareIcon.setOnClickListener(v -> {
            popShareDialog();
            AnalysisBehaviorPointRecoder.fmxly_detail_share_trigger(getCommonPointJson());
        });


        // Switches between the back icon and the collapsed title. At offset 0 the ratio is 0, so
        // the first branch applies whenever the range is non-zero. At full collapse, for example
        // offset -400 with range 400, the ratio is 1 and the third branch shows the title. At
        // offsets between the two ends no branch matches, so the icons keep their last state.
        appBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            int abs = Math.abs(verticalOffset);
            float totalScrollRange = appBarLayout.getTotalScrollRange();
            float v = (float) abs / totalScrollRange;
            if (v <= 0.5f) {
                bEXPANDED = true;
            } else {
                bEXPANDED = false;
            }
            if (verticalOffset == 0 && bEXPANDED) {
                backIcon.setVisibility(View.VISIBLE);
                midTextview.setVisibility(View.INVISIBLE);
            } else if (verticalOffset == 0 && bEXPANDED == false) {
                backIcon.setVisibility(View.INVISIBLE);
                midTextview.setVisibility(View.VISIBLE);
            } else if (abs >= appBarLayout.getTotalScrollRange() && !bEXPANDED) {
                midTextview.setVisibility(View.VISIBLE);
                backIcon.setVisibility(View.INVISIBLE);
            } else if (abs >= appBarLayout.getTotalScrollRange() && bEXPANDED) {
                midTextview.setVisibility(View.INVISIBLE);
                backIcon.setVisibility(View.VISIBLE);
            }
        });

        vp = (NoScrollViewPager) findViewById(R.id.xly_view_pager);
        // Swiping between pages is disabled, so the page changes only through the tabs or
        // setCurrentItem.
        vp.setNoScroll(true);
        rootTabView = findViewById(R.id.root_tab_layout);
        tabLayout = (XTabLayout) findViewById(R.id.xly_detail_tab_layout);

        teacherLayout = findViewById(R.id.layout_teacher);
        teacherLayout.setOnClickListener(this);
        teacherTv = (TextView) findViewById(R.id.tv_teacher);

        mLayoutDetailBuystate = findViewById(R.id.layout_detail_buystate);
        mTvBuyState = (TextView) findViewById(R.id.tv_buy_state);
        mIvBtnLeftIcon = (ImageView) findViewById(R.id.iv_btn_left_icon);
        mTvMemberHuaPrice = (TextView) findViewById(R.id.tv_member_buyed_hua_price);
        // Strikes through the original price shown in the member layouts.
        mTvMemberHuaPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //中间划线

        mLayoutDetailPrice = findViewById(R.id.layout_detail_price);
        // Tapping the price area runs the same buy or attend logic as the onClick case for this
        // id.
        mLayoutDetailPrice.setOnClickListener(v -> buyOrInclass());
        mLayoutListened = findViewById(R.id.layout_listened);
        // The fragments must be attached before the data arrives, because parseNetData refreshes
        // each one only if it is already added.
        initFragment();
        getDetailData();
    }

    /**
     * 购买或进入上课界面
     */
    private void buyOrInclass() {
        // Does nothing before data loads. It also does nothing when the product is not bought and
        // enrolment is closed (buy status 0).
        if (mInfoData == null
                || (!mInfoData.isAlreadybuyed() && mInfoData.getBuyStatus() == 0)) {//未购买且招生已结束
            return;
        }
        // Both buying and attending need a logged-in user. Otherwise the phone login page opens
        // and nothing else happens.
        if (!KaishuApplication.isLogined()) {
            LoginByPhoneActivity.startActivity(getContext(), 0);
            return;
        }
        if (mInfoData.isAlreadybuyed()) {
            //跳转到上课页
            int startStatus = 1;//默认可点开看
            if (mMyCouseDeatailData != null) {
                if (mMyCouseDeatailData.getCampStageCourseInfo() != null) {
                    startStatus = mMyCouseDeatailData.getCampStageCourseInfo().getStartStatus();
                }
            }
            if (startStatus == STATUS_START_CLASS) {

                AnalysisBehaviorPointRecoder.fmxly_detail_continue_class(getCommonPointJson());

                // Uses the course id and video url stored by the last parseNetData. These are 0
                // and null if no progress was loaded.
                CampCourseDetailActivity.startActivity(getContext(), mCurrenProcessCourseId, mInfoData.getCampId(), mStageId, mProductId, mCurrentCourseVideoUrl);
            } else {
                ToastUtil.showMessage("开课后可查看");
                return;
            }
        } else {
            //购买：有教具时先确认收货地址
            AnalysisBehaviorPointRecoder.fmxly_detail_buy(getCommonPointJson());
            CommonProductsBean productBean = new CommonProductsBean();
            productBean.setProductid(mInfoData.getProductId());
            productBean.setProductname(mInfoData.getTitle());
            productBean.setContenttype(mInfoData.getContentType());
            productBean.setRealityprice(mInfoData.getRealityPrice());

            // When hasAids is 1, the address check page opens first with the aids name and camp id
            // added to the bean. Otherwise the payment sheet opens directly.
            if (mInfoData.getHasAids() == 1) {
                productBean.aidsName = (mInfoData.getAidsName());
                productBean.campId = (mInfoData.getCampId());
                ShippingAddressVerifyActivity.show(getContext(), productBean);
            } else {
                PayUiUtils.paySelectSheet(getContext(), productBean, FEETYPE_CHARGE);
            }
        }
    }

    /**
     * Each fragment is created only once, and the adapter wraps the same mFragments and titles
     * lists. Tab 0 is the description and tab 1 is the course list.
     */
    private void initFragment() {
        mFragments.clear();
        titles.clear();
        titles.add("简介");
        titles.add("我的课程");
        if (mContentDescFragment == null) {
            mContentDescFragment = new TrainingCampDescFragment();
            mFragments.add(mContentDescFragment);
        }
        if (mCourseFragment == null) {
            mCourseFragment = new CampDetailCourseListFragment();
            mFragments.add(mCourseFragment);
        }
        if (myPagerAdapter == null) {
            myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), mFragments, titles);
        }
        vp.setAdapter(myPagerAdapter);
        // A limit of 1 keeps both pages alive, so both fragments stay added and can receive data
        // refreshes.
        vp.setOffscreenPageLimit(1);
        tabLayout.setupWithViewPager(vp);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.burnt_sienna));
        tabLayout.setTabMode(XTabLayout.MODE_FIXED);

        // Only the first selection of each tab sends analytics. Reselecting the same tab sends
        // nothing.
        tabLayout.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                int position = tab.getPosition();
                if (0 == position) {
                    tabPoint("categoryintroduct");
                } else if (1 == position) {
                    tabPoint("mycurriculum");
                }
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {

            }
        });
    }

    /**
     * 初始化顶部信息
     */
    private void initTopView() {
        backIcon = (ImageView) findViewById(R.id.header_back_image);
        midTextview = (TextView) findViewById(R.id.header_middle_text);
        midTextview.setText(getTitleName());
        midTextview.setVisibility(View.INVISIBLE);
        shareIcon = (ImageView) findViewById(R.id.header_right_image);
        shareIcon.setOnClickListener(v -> {
            popShareDialog();
            AnalysisBehaviorPointRecoder.fmxly_detail_share_trigger(getCommonPointJson());
        });

        topIv = (SimpleDraweeView) findViewById(R.id.top_iv);
        mTopGiftLayout = findViewById(R.id.top_gift_layout);
        // Ignored until product info has loaded. The gift page gets the same four product fields
        // used for a purchase.
        mTopGiftLayout.setOnClickListener(view -> {
            if (mInfoData != null) {
                AnalysisBehaviorPointRecoder.fmxly_detail_send_gift(getCommonPointJson());
                CommonProductsBean bean = new CommonProductsBean();
                bean.setProductid(mInfoData.getProductId());
                bean.setProductname(mInfoData.getTitle());
                bean.setContenttype(mInfoData.getContentType());
                bean.setRealityprice(mInfoData.getRealityPrice());
                VipGiftActivity.startActivityWithData(context, bean);
            }
        });

        mProductNameTv = (TextView) findViewById(R.id.top_title_tv);
        mPorductSubTv = (TextView) findViewById(R.id.top_subtitle_tv);
        mStartDateTv = (TextView) findViewById(R.id.start_date_tv);
        mAlreadyCountTv = (TextView) findViewById(R.id.already_count_tv);
        mJoinCountTv = (TextView) findViewById(R.id.already_join_count_tv);

        findViewById(R.id.layout_listened).setOnClickListener(view -> {
            long currentTime = System.currentTimeMillis();
            // Debounce example: a tap at 5000 ms is accepted, a tap at 5600 ms is dropped, and a
            // tap at 6100 ms passes. lastClickTime moves only on accepted taps.
            if (currentTime - lastClickTime < 1000l) {
                // 防止重复点击
                return;
            }
            lastClickTime = currentTime;
            if (mInfoData == null) {
                return;
            }
            // For bought products the button opens homework for the camp and stage. Otherwise it
            // collapses the header and scrolls the description to its free section.
            if (mInfoData.isAlreadybuyed()) {
                AnalysisBehaviorPointRecoder.fmxly_detail_my_work(getCommonPointJson());
                MyHomeWorkActivity.startAcitivity(getContext(), mInfoData.getCampId(), mStageId, mProductId);
            } else {
                AnalysisBehaviorPointRecoder.fmxly_detail_audition(getCommonPointJson());
                appBarLayout.setExpanded(false);
                mContentDescFragment.scrollToFreeLook();
            }
        });

        mLeftIv = (ImageView) findViewById(R.id.iv_left);
        mLeftText = (TextView) findViewById(R.id.tv_left);
        mRealPriceTv = (TextView) findViewById(R.id.tv_real_buy_price);
        mHuaPriceTv = (TextView) findViewById(R.id.tv_hua_price);
        mHuaPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//中间划线
    }

    /**
     * 获取老师最新入学须知内容
     */
    private void getRuxiueNotice() {
        // Builds a notice card from the ceremony info, then asks the server for the newest notice
        // image. The dialog appears only when errcode is 0 and the result parses as JSON. An empty
        // image url falls back to the ceremony image. It reads mInfoData for the camp id, so it
        // runs only after product info is set.
        if (mMyCouseDeatailData == null) return;
        StageCremonyInfoBean stageCremonyInfo = mMyCouseDeatailData.getStageCremonyInfo();
        if (stageCremonyInfo == null) return;
        XLYCard xlyCard = new XLYCard();
        xlyCard.imgurl = stageCremonyInfo.getEnrolmentNotice();
        xlyCard.qrCodeUrl = stageCremonyInfo.getSmallProgramCodeUrl();
        xlyCard.campId = stageCremonyInfo.getCampId();
        // The camp id and the stage id are sent as strings. mStageId must already be set from the
        // stage user for this call.
        HttpRequestHelper.getRuxueNotice(mInfoData.getCampId() + "", mStageId + "", new HttpRequestBase.StringRequestCallBack() {
            @Override
            public void handResult(int errcode, String errmsg, String result, String outerId) {
                if (errcode == 0) {
                    JsonObject prasedObj = JsonParserUtils.parseString(result);
                    if (prasedObj != null) {
                        String imgUrl = JsonParserUtils.getStringElement(prasedObj, "enrolmentNotice");
                        if (TextUtils.isEmpty(imgUrl)) {
                            imgUrl = stageCremonyInfo.getEnrolmentNotice();
                        }
                        xlyCard.imgurl = imgUrl;
                        EntranceNoticeDialog.showEntranceNoticeDialog(getContext(), xlyCard, true);
                    }
                } else {
                    ToastUtil.showMessage(errmsg);
                }
            }
        });
    }

    protected String getTitleName() {
        // Empty until product info has loaded.
        if (mInfoData == null) return "";
        return mInfoData.getTitle();
    }

    @Override
    protected int marginBottom(String shareLineId) {
        // Returns -1 for every share line id.
        return -1;
    }

    @Override
    public void onBackPressed() {
        // The description fragment is asked first. If it returns false, the back press stops here
        // and the page stays open.
        if (mContentDescFragment != null) {
            boolean manualBackPressed = mContentDescFragment.onBackPressed();
            if (!manualBackPressed) return;
        }
        setResultBundle();
        super.onBackPressed();
    }

    /**
     * 设置回调给前一个页面
     */
    private void setResultBundle() {
        // Instead of returning an activity result, it notifies listeners through the event bus.
        BusProvider.getInstance().post(new TrainingCampDismissEvent());
    }

    /**
     * Shows the loading dialog and requests the detail. If the helper returns false, meaning the
     * request was not sent, the dialog is dismissed and the bottom bar is hidden. A non-zero
     * errcode shows the network error page, whose retry calls this method again.
     */
    private void getDetailData() {
        showLoadingDialog();
        if (!HttpRequestHelper.getTrainingCampDetail(mProductId, new HttpRequestBase.StringRequestCallBack() {
            @Override
            public void handResult(int errcode, String errmsg, String result, String outerId) {
                dismissLoadingDialog();
                if (errcode == 0) {
                    TrainingCampDetailBean trainingDetailBean = JsonParserUtils.parseObj(result, TrainingCampDetailBean.class);
                    parseNetData(trainingDetailBean);
                } else {
                    showNetworkErrorPage(v -> getDetailData());
                }
            }
        })) {
            dismissLoadingDialog();
            if (mBottonLayout != null) {
                mBottonLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Linear search for the entry whose course id equals mCurrenProcessCourseId. It returns null
     * for a null or empty list, or when no entry matches.
     */
    private String getCurrentVideoUrl(List<CampCourseItemData> all) {
        if (all == null || all.isEmpty()) {
            return null;
        }
        for (CampCourseItemData auditionBean : all) {
            if (auditionBean.getCourseId() == mCurrenProcessCourseId) {
                return auditionBean.getCourseUrl();
            }
        }
        return null;
    }

    /**
     * Does nothing on a null bean, a null result or a non-zero errcode, so the previous screen
     * state stays. mHasFreeVideo is set before refreshDetailData, because that method reads it to
     * show the trial button.
     */
    private void parseNetData(TrainingCampDetailBean trainingDetailBean) {
        if (trainingDetailBean == null
                || trainingDetailBean.result == null
                || trainingDetailBean.errcode != 0) {
            return;
        }
        mInfoData = trainingDetailBean.result.getCampProductInfo();
        mHasFreeVideo = trainingDetailBean.result.getHasVideo();
        refreshDetailData();
        List layoutListBeanList = (trainingDetailBean.result.getCampLayoutList());
        if (mContentDescFragment != null && mContentDescFragment.isAdded()) {
            // Collapses the header first so the free section is visible when the description
            // scrolls to it.
            if (isToFreeLook && mHasFreeVideo == 1) {
                //收缩起来
                appBarLayout.setExpanded(false);
            }

            mContentDescFragment.refreshDescDatas(layoutListBeanList, isToFreeLook && mHasFreeVideo == 1);
            // Cleared after the first refresh, so later reloads after login, payment or course
            // updates don't collapse and scroll again.
            isToFreeLook = false;
        }
        // When this is null, the stage id, user type, teacher row and progress label keep their
        // values from any earlier load.
        mMyCouseDeatailData = trainingDetailBean.result.getMyCoursedetail();
        if (mMyCouseDeatailData != null) {
            CampStageUserBean campStageUser = mMyCouseDeatailData.getCampStageUser();
            if (campStageUser != null) {
                SignInfoBean signInfoBean = mMyCouseDeatailData.getSignInfo();
                if (signInfoBean != null){
                    pointPuch =(signInfoBean.getSignStatus()==2)?"Y":"N";//2 已签到
                }
                mStageId = campStageUser.getStageId();
                mUserType = campStageUser.getUserType();
                // User type 1 shows the teacher label, 2 shows the assistant label, and any other
                // value hides the row.
                if (campStageUser.getUserType() == 1) {
                    teacherLayout.setVisibility(View.VISIBLE);
                    teacherTv.setText("老师");
                } else if (campStageUser.getUserType() == 2) {
                    teacherLayout.setVisibility(View.VISIBLE);
                    teacherTv.setText("助教");
                } else {
                    teacherLayout.setVisibility(View.GONE);
                }
            }

            // On an auto-notice launch, the first load also shows the enrolment notice.
            if (isAutoNotice) {
                // Runs after mStageId is set above, because the notice request sends the stage id.
                getRuxiueNotice();
                isAutoNotice = false;
            }
            if (mCourseFragment != null && mCourseFragment.isAdded()) {
                // The course tab receives the course detail together with the camp id, title and
                // stage id.
                mCourseFragment.refreshCourseData(mMyCouseDeatailData, mInfoData.getCampId(), mInfoData.getTitle(), mStageId);
            }

            //刷新底部购买内容，获取当前学习进度
            CampStageCourseInfoBean campStageCourseInfoBean = mMyCouseDeatailData.getCampStageCourseInfo();
            if (campStageCourseInfoBean != null) {
                mCurrenProcessCourseId = campStageCourseInfoBean.getCourseId();
                mCurrentCourseVideoUrl = getCurrentVideoUrl(campStageCourseInfoBean.getCampStageCourseVoList());
                int classProcess = campStageCourseInfoBean.getClassProcess();
                int continueStudy = campStageCourseInfoBean.getIsContinue();
                // isContinue 1 selects the continue label, and any other value the start label.
                // For example, classProcess 3 with isContinue 1 gives "继续上课: 第3课". For products
                // not bought, the price text set by refreshDetailData is kept.
                boolean bContinueStudy = continueStudy == 1;
                if (mInfoData.isAlreadybuyed()) {
                    if (!bContinueStudy) {
                        mRealPriceTv.setText("开始上课: 第" + classProcess + "课");
                    } else {
                        mRealPriceTv.setText("继续上课: 第" + classProcess + "课");
                    }
                }
            }
        }
    }

    private void popShareDialog() {
        // The share path carries the product id and the sharing user's id, which is empty when
        // logged out. The share image reuses the header lines: cover, title, subtitle, start time,
        // stage count and buyer count.
        MasterUser user = KaishuApplication.getMasterUser();
        if (mInfoData == null) return;
        String userId = "";
        if (user != null) {
            userId = user.getUserid();
        }
        String path = "pages/init/index?ishare=share&router=productPage&productid=" + mInfoData.getProductId() + "&refId=" + userId;
        ShareTemplateManager.getInstance().generateProductInfoImage(this, path, mInfoData.getCoverUrl(),
                mInfoData.getTitle(), mInfoData.getSubtitle(),
                mInfoData.getClassStartTime() + "开课", "已开" + mInfoData.getTotalStage() + "期训练营",
                mInfoData.getTotalBuyCount() + "人已参加");
    }

    private void refreshDetailData() {
        // Every view update below depends on product info, so a null value leaves the views as
        // they are.
        if (mInfoData == null) return;

        String coverUrl = mInfoData.getCoverUrl();
        if (!TextUtils.isEmpty(coverUrl)) {
            topIv.setImageURI(Uri.parse(coverUrl));
        }
        //折叠时显示标题
        midTextview.setText(mInfoData.getTitle());
        mProductNameTv.setText(mInfoData.getTitle());
        mPorductSubTv.setText(mInfoData.getSubtitle());
        mStartDateTv.setText(mInfoData.getClassStartTime() + "开课");
        mAlreadyCountTv.setText("已开" + mInfoData.getTotalStage() + "期训练营");
        mJoinCountTv.setText(mInfoData.getTotalBuyCount() + "人已参加");

        if (mInfoData.isCanGift()) {
            mTopGiftLayout.setVisibility(View.VISIBLE);
        } else {
            mTopGiftLayout.setVisibility(View.GONE);
        }

        // Bought: collapses the header, shows the tabs, selects the course tab, and swaps the
        // trial button for homework. The scroll-to-product request is handed to the course
        // fragment only once.
        if (mInfoData.isAlreadybuyed()) {
            pointBuy = "Y";
            appBarLayout.setExpanded(false);
            rootTabView.setVisibility(View.VISIBLE);
            vp.setCurrentItem(1);
            if (mCourseFragment != null && isScrollToProductFloor) {
                isScrollToProductFloor = false;
                mCourseFragment.setNeedScrollToProduct(true);
            }
            mLeftIv.setImageResource(R.drawable.icon_homework);
            mLeftText.setText("我的作业");
            mHuaPriceTv.setVisibility(View.GONE);

            mLayoutDetailBuystate.setBackgroundResource(R.drawable.bg_camp_in_class_btn);
        } else {
            pointBuy = "N";
            rootTabView.setVisibility(View.GONE);
            mLeftIv.setImageResource(R.drawable.icon_audition);
            mLeftText.setText("试看");
            // Buy status 1 means enrolment is open. The VIP label type picks the button text:
            // types 1 and 2 show the price row, types 3 and 4 hide it and show only the struck
            // original price. Any other type leaves the button text unchanged.
            if (mInfoData.getBuyStatus() == 1) {//可购买
                double billingPrice ,showPrice ;
                billingPrice = mInfoData.getRealityPrice();
                showPrice = mInfoData.getShowPrice();
                mLayoutDetailBuystate.setBackgroundResource(R.drawable.bg_camp_can_buy_btn);
                //会员类型（1-开通年卡免费参加 2-年卡会员价参加 3-年卡会员免费参加 4-年卡会员专享价参加）
                int memberType = mInfoData.getVipLabelType();
                switch (memberType) {
                    case 1:
                        mTvBuyState.setText("开通年卡免费参加");
                        setMemberLayout(billingPrice, showPrice);
                        break;
                    case 2:
                        mTvBuyState.setText("年卡会员" + CommonUtils.getEffectiveNum(mInfoData.getVipPrice()) + "元参加");
                        setMemberLayout(billingPrice, showPrice);
                        break;
                    case 3:
                        mTvBuyState.setText("年卡会员免费参加");
                        setMemberVipLayout(showPrice);
                        break;
                    case 4:
                        mTvBuyState.setText("年卡会员专享" + CommonUtils.getEffectiveNum(mInfoData.getVipPrice()) + "元参加");
                        setMemberVipLayout(showPrice);
                        break;
                }

            } else {
                //已结束招生
                mHuaPriceTv.setVisibility(View.GONE);
                mTvBuyState.setText("已结束招生");
                mTvMemberHuaPrice.setVisibility(View.GONE);
                mIvBtnLeftIcon.setVisibility(View.GONE);
                mLayoutDetailPrice.setVisibility(View.GONE);
                mTvBuyState.setTextColor(getResources().getColor(R.color.color_00BB9A));
                mLayoutDetailBuystate.setBackgroundResource(R.drawable.bg_camp_history_tv);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLayoutDetailBuystate.getLayoutParams();
                layoutParams.weight = 1;
            }
        }

        // Without a free video the trial button is hidden, and the status area gets new
        // match-parent params with 5 dp top and bottom margins. These new params carry no weight,
        // so they replace the weight set above.
        if (mHasFreeVideo == 1) {//可免费试看
            mLayoutListened.setVisibility(View.VISIBLE);
        } else {
            mLayoutListened.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.topMargin = CommonUtil.dip2px(this, 5);
            params.bottomMargin = CommonUtil.dip2px(this, 5);
            mLayoutDetailBuystate.setLayoutParams(params);
        }
    }

    /**
     * Hides the price row. The struck original price shows only when it is above 0.
     */
    private void setMemberVipLayout(double showPrice) {
        mLayoutDetailPrice.setVisibility(View.GONE);
        mTvMemberHuaPrice.setVisibility(showPrice > 0 ? View.VISIBLE : View.GONE);
        mTvMemberHuaPrice.setText("原价" + CommonUtils.getEffectiveNum(showPrice) + "元");
    }

    /**
     * Example: a real price of 99 and a show price of 199 give "99元参加" with "原价199元" struck
     * through. Equal prices hide the struck price.
     */
    private void setMemberLayout(double realPrice, double showPrice) {
        mRealPriceTv.setText(CommonUtils.getEffectiveNum(realPrice) + "元参加");
        mHuaPriceTv.setText("原价" + CommonUtils.getEffectiveNum(showPrice) + "元");
        mLayoutDetailPrice.setVisibility(View.VISIBLE);
        if (realPrice == showPrice) {
            mHuaPriceTv.setVisibility(View.GONE);
        } else {
            mHuaPriceTv.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void onEventFinish(FinishActivityEvent event) {
        // Any FinishActivityEvent on the bus closes this page.
        finish();
    }

    @Subscribe
    public void onEventLoginOrOut(LoginOrOutEvent event) {
        // Login state changes the buy status and the course data, so the whole detail is reloaded.
        getDetailData();
    }

    @Subscribe
    public void onEventCourseUpdate(CourseUpdateEvent event) {
        // Reloads so the progress label and the course list reflect the update.
        getDetailData();
    }


    @Subscribe
    public void onEventpayOk(PayOkEvent payOkEvent) {//支付成功后刷新页面
        // Ignored before product info loads, and also when the event carries no ids. Only the
        // first id is compared with this product.
        if (mInfoData != null) {
            List<Integer> productids = payOkEvent.productids;
            if (productids == null || productids.size() == 0) {
                return;
            }
            if (mInfoData.getProductId() == productids.get(0)) {
                getDetailData();
            }
        }
    }

    @Subscribe
    public void onEventCardCommit(CommitSuccessEvent event) {

        // Reloads after a card commit. The course fragment's card dialog is closed only when the
        // event asks to jump to the record.
        getDetailData();

        if (event.jumpToRecord && mCourseFragment != null) {
            mCourseFragment.dissMissCardDialog();
        }
    }

    @Override
    public void collapseAppBar() {
        // Lets the fragments collapse the header with animation through the AppBarManager
        // interface.
        appBarLayout.setExpanded(false, true);
    }

    @Override
    public void expandAppBar() {
        appBarLayout.setExpanded(true, true);
    }

    @Override
    public int getVisibleHeightForRecyclerViewInPx() {
        // Window height minus header height. For example, 1920 - 600 = 1320 px left for the list.
        return getWindow().getDecorView().getHeight() - appBarLayout.getHeight();
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first, then the ids below are matched. Of the views set
        // up here, only the teacher row registers this listener; the other views set their own
        // lambdas.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.header_right_image:
                popShareDialog();
                AnalysisBehaviorPointRecoder.fmxly_detail_share_trigger(getCommonPointJson());
                break;

            case R.id.top_gift_layout:
                if (mInfoData != null) {
                    AnalysisBehaviorPointRecoder.fmxly_detail_send_gift(getCommonPointJson());
                    CommonProductsBean bean = new CommonProductsBean();
                    bean.setProductid(mInfoData.getProductId());
                    bean.setProductname(mInfoData.getTitle());
                    bean.setContenttype(mInfoData.getContentType());
                    bean.setRealityprice(mInfoData.getRealityPrice());
                    VipGiftActivity.startActivityWithData(context, bean);
                }
                break;

            case R.id.layout_teacher://班主任详情页面
                if (mInfoData != null) {
                    AnalysisBehaviorPointRecoder.fmxly_detail_teacher(getCommonPointJson());
                    // Opens the summary with the camp id as a string, the stored user type and the
                    // product id.
                    TrainingCampSummaryActivity.startActivity(getContext(), String.valueOf(mInfoData.getCampId()), mUserType, mProductId);
                }
                break;

            case R.id.layout_listened: {
                long currentTime = System.currentTimeMillis();
                // Uses the same 1000 ms debounce and the same lastClickTime as the lambda on this
                // view.
                if (currentTime - lastClickTime >= 1000L) {
                    lastClickTime = currentTime;
                    if (mInfoData != null) {
                        if (mInfoData.isAlreadybuyed()) {
                            AnalysisBehaviorPointRecoder.fmxly_detail_my_work(getCommonPointJson());
                            MyHomeWorkActivity.startAcitivity(getContext(), mInfoData.getCampId(), mStageId, mProductId);
                        } else {
                            AnalysisBehaviorPointRecoder.fmxly_detail_audition(getCommonPointJson());
                            appBarLayout.setExpanded(false);
                            mContentDescFragment.scrollToFreeLook();
                        }
                    }
                }
                break;
            }

            case R.id.layout_detail_price:
                buyOrInclass();
                break;

            case R.id.layout_detail_buystate:
                if (mInfoData != null) {

                    //会员类型（1-开通年卡免费参加 2-年卡会员价参加 3-年卡会员免费参加 4-年卡会员专享价参加）
                    int memberType = mInfoData.getVipLabelType();
                    switch (memberType) {
                        case 1:
                        case 3:
                            ToastUtil.showMessage("跳转购买会员");
                            break;
                        case 2:
                        case 4:
                            ToastUtil.showMessage("会员专享价购买");
                            break;
                    }
                }
                break;
        }
    }

    /**
     * 证书打点
     */
    public void zhengShuPoint(String typeValue) {
        // Certificate analytics. Unlike the common point, it carries no buy or check-in flags, and
        // content_id is added only once product info is loaded.
        JsonObject pointObj = new JsonObject();
        pointObj.addProperty("product_id", mProductId);
        pointObj.addProperty("type", typeValue);
        if (mInfoData != null) {
            pointObj.addProperty("content_id", mInfoData.getCampId());
        }
        pointObj.addProperty("content_type", "fmxly");
        AnalysisBehaviorPointRecoder.fmxly_detail_certificate(pointObj.toString());
    }


    /**
     * Tab-change analytics. typeValue names the selected tab.
     */
    private void tabPoint(String typeValue) {
        JsonObject pointObj = new JsonObject();
        pointObj.addProperty("product_id", mProductId);
        pointObj.addProperty("is_buyed", pointBuy);
        pointObj.addProperty("is_punched", pointPuch);
        pointObj.addProperty("type", typeValue);
        if (mInfoData != null) {
            pointObj.addProperty("content_id", mInfoData.getCampId());
        }
        pointObj.addProperty("content_type", "fmxly");
        AnalysisBehaviorPointRecoder.fmxly_detail_tab_change(pointObj.toString());
    }

    /**
     * Shared analytics payload. corse_id is "0" until course progress has loaded, and content_id
     * is omitted before product info exists.
     */
    public String getCommonPointJson() {
        JsonObject pointObj = new JsonObject();
        pointObj.addProperty("product_id", mProductId);
        pointObj.addProperty("is_buyed", pointBuy);
        pointObj.addProperty("is_punched", pointPuch);
        if (mInfoData != null) {
            pointObj.addProperty("content_id", mInfoData.getCampId());
        }
        pointObj.addProperty("content_type", "fmxly");
        pointObj.addProperty("corse_id", String.valueOf(mCurrenProcessCourseId));

        return pointObj.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the page visible for getViewVisable until the next onPause.
        isViewVisable = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isViewVisable = false;
    }
}
