/*
 * Shows a coupon screen with two fixed tabs, usable coupons and expired coupons, each backed by a
 * fragment in a pager. When the content view is set up, it records a show event, builds the
 * fragments and tab titles, and links the tab strip to the pager. It then requests per-tab counts
 * from the server. The callback stores the counts, rewrites the same titles list that was handed
 * to the adapter, and notifies the adapter so the tab labels show the numbers. A
 * FinishActivityEvent closes the screen, and destruction records a back event.
 */
package com.ks.kaishustory.pages.mycoupon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.androidkun.xtablayout.XTabLayout;
import com.ks.kaishustory.R;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.activity.impl.BaseCommonAudioColumnActivity;
import com.ks.kaishustory.bean.TabCountBean;
import com.ks.kaishustory.event.FinishActivityEvent;
import com.ks.kaishustory.pages.mycollection.MyPagerAdapter;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.SimpleCallback;
import com.ks.kaishustory.utils.ViewFindUtils;
import com.ks.kaishustory.view.NoScrollViewPager;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

/**
 * 优惠券
 */
public class MyCouponActivity extends BaseCommonAudioColumnActivity {
    private NoScrollViewPager vp;
    private XTabLayout tabLayout;
    /**
     * Both lists are passed to the pager adapter; titles is later cleared and refilled in place
     * rather than replaced, so the adapter keeps seeing the current labels.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private CouponCanuseFragment mCanuseFragment;
    private CouponCannotuseFragment mCannotUseFragment;//已失效
    ArrayList<String> titles = new ArrayList<>();
    private MyPagerAdapter myPagerAdapter;
    /**
     * Raw count strings from the server; "0" or empty is normalised to "" so the tab shows no
     * number.
     */
    private String mAbleCount = "";
    private String mEnableCount = "";


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_coupon;
    }

    @Override
    protected String getTitleName() {
        return "优惠券";
    }

    @Override
    protected int marginBottom(String filePath) {
        return -1;
    }

    @Override
    protected boolean isSwipteBackEnable() {
        return true;
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        AnalysisBehaviorPointRecoder.my_coupon_show();

        View contentView = getWindow().getDecorView();
        vp = (NoScrollViewPager) ViewFindUtils.find(contentView, R.id.vp_viewpager);
        vp.setNoScroll(true);
        tabLayout = (XTabLayout) ViewFindUtils.find(contentView, R.id.tab_layout);
        mFragments.clear();
        titles.clear();
        titles.add("优惠券");
        titles.add("已失效");
        // The null checks create each fragment at most once per activity instance; the order added
        // fixes tab 0 as usable and tab 1 as expired, matching the titles order.
        if (mCanuseFragment == null) {
            mCanuseFragment = new CouponCanuseFragment();
            mFragments.add(mCanuseFragment);
        }

        if (mCannotUseFragment == null) {
            mCannotUseFragment = new CouponCannotuseFragment();
            mFragments.add(mCannotUseFragment);
        }

        if(myPagerAdapter == null) {
            myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), mFragments, titles);
        }
        vp.setAdapter(myPagerAdapter);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.main_color));
        tabLayout.setTabMode(XTabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(vp);
        tabLayout.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final XTabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(final XTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(final XTabLayout.Tab tab) {

            }
        });

        vp.setCurrentItem(0);
        // Runs after the adapter is attached, so the callback's notifyDataSetChanged reaches a
        // live adapter.
        getTabCount();

    }

    private void getTabCount() {
        HttpRequestHelper.getMyCouponCount(new SimpleCallback<TabCountBean>(this) {
            @Override
            public void onSuccess(TabCountBean result) {
                // A null result becomes "0" for both tabs, which upDateTagCount then turns into
                // blank suffixes.
                if (result == null) {
                    mAbleCount = "0";
                    mEnableCount = "0";
                } else {
                    mAbleCount = result.availableCount;
                    mEnableCount = result.notavailableCount;
                }
                upDateTagCount();

            }
        });
    }

    private void upDateTagCount() {
        // Example: availableCount "3" and notavailableCount "0" give titles "优惠券3" and "已失效"; a
        // null count is caught by isEmpty and also gives a bare label.
        if ("0".equals(mAbleCount) || TextUtils.isEmpty(mAbleCount)) {
            mAbleCount = "";
        }
        if ("0".equals(mEnableCount) || TextUtils.isEmpty(mEnableCount)) {
            mEnableCount = "";
        }
        titles.clear();
        titles.add("优惠券" + mAbleCount);
        titles.add("已失效" + mEnableCount);
        if (myPagerAdapter != null) {
            myPagerAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected boolean isFragmentContainer() {
        return true;
    }

    @Override
    protected String getUmPageName() {
        return "优惠券";
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnalysisBehaviorPointRecoder.my_coupon_back();
    }

    public static void startActivity(Context context){
        Intent intent = new Intent(context, MyCouponActivity.class);
        // Required when the given context is not an Activity, since starting an activity from such
        // a context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Closes this screen whenever a FinishActivityEvent is delivered to it through EventBus.
     */
    @Subscribe
    public void onEventFinishSelf(FinishActivityEvent event) {
        finish();
    }
}
