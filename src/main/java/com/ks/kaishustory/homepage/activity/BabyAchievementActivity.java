/*
 * Shows a child's achievement statistics in three tabs: yesterday, the last 7 days and the last 30
 * days. initView sets up the titles, pager and tab bar, then requests the details for the master
 * user. On success it builds one BabyAchievementFragment per period and refreshes the adapter,
 * which reads the shared mFragments and mTitles lists. The activity is registered on the event bus
 * from onCreate until onDestroy. There it updates the play bar on playback events and opens the
 * main tab on login or logout. A button added to the toolbar opens a question dialog.
 */
package com.ks.kaishustory.homepage.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.androidkun.xtablayout.XTabLayout;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.activity.KSAbstractActivityBottomBar;
import com.ks.kaishustory.bean.MasterUser;
import com.ks.kaishustory.bean.babyachi.BabyAchiDetailBean;
import com.ks.kaishustory.event.EXOPlayStateEvent;
import com.ks.kaishustory.event.LoginOrOutEvent;
import com.ks.kaishustory.homepage.fragment.BabyAchievementFragment;
import com.ks.kaishustory.listener.IModelResultListener;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.DeviceUtils;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 功能描述:宝贝成就 Activity
 */

public class BabyAchievementActivity extends KSAbstractActivityBottomBar{
    @BindView(R.id.xtl_baby_achievement)
    XTabLayout mXTabLayout;
    @BindView(R.id.vp_baby_achievement)
    ViewPager mViewPager;

    private BabyAchievementFragment last30dayFragment;   //最近30天fragment
    private BabyAchievementFragment last7dayFragment;    //最近7天的fragment
    private BabyAchievementFragment yesterdayFragment;   //昨天的fragment

    private BabyAchiDetailBean.AchieveBean.DayBean last30DayBean;   //最近30天的数据bean
    private BabyAchiDetailBean.AchieveBean.DayBean last7DayBean;    //最近7天的数据bean
    private BabyAchiDetailBean.AchieveBean.DayBean yesterdayData;   //最近昨天的数据bean

    /**
     * The list stays empty until the request succeeds, so the pager shows no pages at first. Its
     * order must match mTitles (yesterday, 7 days, 30 days), because getPageTitle indexes mTitles
     * by the same position.
     */
    List<BabyAchievementFragment> mFragments = new ArrayList<>();
    List<String> mTitles = new ArrayList<>();
    private TopPagerAdapter mViewPagerAdapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, BabyAchievementActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be paired with the unregister call in onDestroy, so a destroyed activity keeps no
        // subscription.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_baby_achievement;
    }

    @Subscribe
    public void onEventPlayState(EXOPlayStateEvent playEvent) {
        updatePlayBarIconAndName();
    }

    @Subscribe
    public void onEventLoginOrOut(LoginOrOutEvent event) {
       // Any login or logout opens main tab index 0. This activity itself is not finished here.
       MainTabActivity.startActivity(this, 0);
    }

    @Override
    protected void onDestroy() {
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initView(Bundle bundle) {
        ButterKnife.bind(this);
        mTitles.add("昨天");
        mTitles.add("最近7天");
        mTitles.add("最近30天");
        mViewPagerAdapter = new TopPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);
        // With exactly three pages, a limit of 3 keeps every fragment alive once created, so
        // swiping back and forth does not recreate them.
        mViewPager.setOffscreenPageLimit(3);//设置最大离屏加载页面数量

        mXTabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.banner_selected_color));
        mXTabLayout.setTabMode(XTabLayout.MODE_FIXED);
        // The tabs take their labels from the adapter's getPageTitle.
        mXTabLayout.setupWithViewPager(mViewPager);   //绑定mViewPager
        // Selecting and reselecting a tab both log its title. Unselecting does nothing.
        mXTabLayout.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                String tabTitle = tab.getText().toString();
                AnalysisBehaviorPointRecoder.baby_statistics_clk(tabTitle);
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {
                String tabTitle = tab.getText().toString();
                AnalysisBehaviorPointRecoder.baby_statistics_clk(tabTitle);
            }
        });
        addRightBtn((ConstraintLayout) findViewById(R.id.toolbar));
        findViewById(R.id.iv_actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The fetch runs last, after the adapter is attached, so notifyDataSetChanged in the
        // callback can fill the pager.
        getBabyAchiDetails();
    }

    @Override
    protected boolean isFragmentContainer() {
        return true;
    }

    @Override
    protected String getUmPageName() {
        return "宝贝成就";
    }

    @Override
    protected String getTitleName() {
        return "宝贝成就";
    }

    @Override
    public void onBackPressed() {
        AnalysisBehaviorPointRecoder.layer_baby_back();
        super.onBackPressed();
    }

    private void addRightBtn(ConstraintLayout constraintLayout) {
        TextView answers = new TextView(this);
        answers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalysisBehaviorPointRecoder.baby_statistics_what_clk();
                showQuestionAnswerDlg();
            }
        });
        // A 32dp square, pinned to the toolbar's right edge, centred vertically by the top and
        // bottom constraints, with a 10dp right margin.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(DeviceUtils.dp2px(32), DeviceUtils.dp2px(32));
        layoutParams.rightToRight = constraintLayout.getId();
        layoutParams.topToTop = constraintLayout.getId();
        layoutParams.bottomToBottom = constraintLayout.getId();
        layoutParams.setMargins(0, 0, DeviceUtils.dp2px(10), 0);
        answers.setBackgroundResource(R.drawable.icon_answers);
        constraintLayout.addView(answers, layoutParams);
    }

    /**
     * The loading dialog is dismissed on every path: no master user, success, and both failure
     * callbacks.
     */
    private void getBabyAchiDetails() {
        showLoadingDialog();
        MasterUser masterUser = KaishuApplication.getMasterUser();
        // With no logged-in user no request is sent and the pager stays empty.
        if (masterUser == null){
            dismissLoadingDialog();
            return;
        }
        HttpRequestHelper.getBabyAchievementDetails(masterUser.getUserid(), new IModelResultListener<BabyAchiDetailBean>() {
            @Override
            public void onSuccess(BabyAchiDetailBean babyAchiDetailBean) {
                dismissLoadingDialog();
                if (babyAchiDetailBean != null && babyAchiDetailBean.achieve != null){
                    last30DayBean = babyAchiDetailBean.achieve.last_30_day;
                    last7DayBean = babyAchiDetailBean.achieve.last_7_day;
                    yesterdayData = babyAchiDetailBean.achieve.yesterday;
                    // Only an is_record value of exactly 1 counts as true, and only the
                    // last-7-days fragment receives it. The first factory argument is 0 for
                    // yesterday and 7 days, and 1 for 30 days.
                    boolean is_record = babyAchiDetailBean.achieve.is_record == 1;  //是否是打卡状态
                    yesterdayFragment = BabyAchievementFragment.newInstance(0,yesterdayData,false);
                    last7dayFragment = BabyAchievementFragment.newInstance(0,last7DayBean,is_record);
                    last30dayFragment = BabyAchievementFragment.newInstance(1,last30DayBean,false);

                    // Clearing first keeps the list at three entries, aligned with mTitles, if
                    // this callback runs again.
                    mFragments.clear();
                    mFragments.add(yesterdayFragment);
                    mFragments.add(last7dayFragment);
                    mFragments.add(last30dayFragment);
                    mViewPagerAdapter.notifyDataSetChanged();
                }else {
                    // When the data is empty, only a yesterday fragment from an earlier load can
                    // show the empty view, and only while it is visible. On a first load it is
                    // null and nothing changes.
                    if (yesterdayFragment != null && yesterdayFragment.isVisible()){
                        yesterdayFragment.showEmptyView();
                    }
                }
            }

            @Override
            public void onFailure() {
                dismissLoadingDialog();
                onNetworkLost();
            }

            @Override
            public void onFailure(String code, String msg) {
                dismissLoadingDialog();
                onNetworkLost();
            }
        });
    }

    private void showQuestionAnswerDlg() {
        ViewHolder holder = new ViewHolder(R.layout.dialog_baby_achi_question);
        // The dialog cannot be cancelled, so only its two buttons close it.
        DialogPlus dialog = DialogPlus.newDialog(this)
                .setContentHolder(holder)
                .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentBackgroundResource(R.drawable.f_s_dialog_background_enable)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setMargin(DeviceUtils.dp2px(40), DeviceUtils.dp2px(40),
                        DeviceUtils.dp2px(40), DeviceUtils.dp2px(40))
                .setGravity(Gravity.CENTER)
                .setCancelable(false)
                .create();
        View positiveAction = dialog.findViewById(R.id.tv_baby_achi_dlg_left);
        positiveAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The right button closes the dialog, finishes this screen and opens main tab index 0.
        View cancelAction = dialog.findViewById(R.id.tv_baby_achi_dlg_right);
        cancelAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
                MainTabActivity.startActivity(BabyAchievementActivity.this,0);
            }
        });
        dialog.show();
    }

    class TopPagerAdapter extends FragmentStatePagerAdapter {

        TopPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged.
            // The newly built fragments then replace the old ones.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }
    }
}
