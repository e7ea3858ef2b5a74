/*
 * Shows a ranking page with two tabs, each a RankListFragment given rank type 0 or 1, paged
 * through a view pager linked to a tab strip. initContentView builds both fragments once and wires
 * the pager to the tabs. The right title button opens a share sheet for the H5 ranking page. A
 * login bus event refreshes both tabs. Opening the page through show and leaving it with the back
 * key are each recorded as analytics points.
 */
package com.ks.kaishustory.pages.ranklist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.androidkun.xtablayout.XTabLayout;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.activity.impl.BaseCommonAudioColumnActivity;
import com.ks.kaishustory.event.LoginOrOutEvent;
import com.ks.kaishustory.pages.mycollection.MyPagerAdapter;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.utils.ShareUtils;
import com.ks.kaishustory.utils.ViewFindUtils;
import com.ks.kaishustory.view.NoScrollViewPager;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class RankListActivity extends BaseCommonAudioColumnActivity{

    private XTabLayout mTabLayout = null;
    private NoScrollViewPager mViewPager = null;
    private ArrayList<String> mTitles = new ArrayList<>();
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private MyPagerAdapter mPagerAdapter = null;

    /**
     * Both are created in initContentView; the login handler calls onRefresh on both, so they must
     * exist before a login event arrives.
     */
    private RankListFragment tab1Fragment = null;
    private RankListFragment tab2Fragment = null;


    /**
     * The analytics point is recorded before the activity starts, so every entry through this
     * method is counted.
     */
    public static void show(Context context){
        AnalysisBehaviorPointRecoder.rankingListShow();
        context.startActivity(new Intent(context, RankListActivity.class));
    }

    @Override
    protected void initContentView(Bundle data) {

        // A fragment is added only when it is first created, and in the same order as the titles
        // below. So page 0 pairs rank type 0 with the first title, and page 1 pairs rank type 1
        // with the second.
        mFragments.clear();
        if(tab1Fragment == null){
            tab1Fragment = new RankListFragment();
            tab1Fragment.setRankType(0);
            mFragments.add(tab1Fragment);
        }
        if(tab2Fragment ==null) {
            tab2Fragment = new RankListFragment();
            tab2Fragment.setRankType(1);
            mFragments.add(tab2Fragment);
        }

        mTitles.clear();
        mTitles.add("热播榜");
        mTitles.add("VIP榜");

        if(mPagerAdapter == null){
            mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), mFragments, mTitles);
        }

        View rootView = getWindow().getDecorView();
        mViewPager = ViewFindUtils.find(rootView, R.id.vp_fragment);
        // With only two pages, a limit of 1 keeps the other page alive while either one is shown.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(mPagerAdapter);

        mTabLayout = ViewFindUtils.find(rootView, R.id.tl_fragment);
        // This is linked after the adapter is set, so the tabs are built from the adapter's pages
        // and titles.
        mTabLayout.setupWithViewPager(mViewPager);

        mViewPager.setCurrentItem(0);

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_rank_list;
    }

    @Override
    protected boolean isFragmentContainer() {
        return true;
    }

    @Override
    protected String getTitleName() {
        return "排行榜";
    }

    @Override
    protected void initView(Bundle data) {
        super.initView(data);
        findViewById(R.id.iv_title_right_btn).setOnClickListener(this);
    }

    @Override
    protected String getUmPageName() {
        return "排行榜";
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_title_right_btn:
                popShareSheet();
                break;
        }
    }

    protected void popShareSheet() {

        // The shared link is the H5 share base URL with the query type=rank appended.
        String urlContent = HttpRequestHelper.getH5ShareRequestUrl() + "?type=rank";
        UMImage thumb = new UMImage(context, R.mipmap.share_ranking);

        ShareUtils.popShareUseOut(this, getTitleName(), "ranking_list", urlContent, "热门故事排行榜", "小朋友们都在听的热门故事", thumb);
    }


    @Override
    public void onBackPressed() {
       // This is recorded before super.onBackPressed, which may finish the activity.
       AnalysisBehaviorPointRecoder.rankingListBack();
        super.onBackPressed();
    }


    @Subscribe
    public void onEventLoginOrOut(LoginOrOutEvent LoginOrOutEvent) {
        // Only a login triggers a refresh; after a logout both lists keep their current data.
        if(KaishuApplication.isLogined()){
            tab1Fragment.onRefresh();
            tab2Fragment.onRefresh();
        }
    }
}
