/*
 * Hosts two tabs of recently played audio in a ViewPager linked to an XTabLayout: a story list
 * (MyListenHistoryFragmentBak) and a course list (MyListenQinziHistoryFragmentBak).
 * initContentView builds the fragments and the pager adapter using placeholder tab titles. It then
 * calls initCollectionCount, which counts the records in the local database and rewrites the
 * titles list given to MyPagerAdapter before notifying it. Both fragments call
 * initCollectionCount(true) after an item click, and a NotifyChangeEvent does the same. onResume
 * refreshes the fragments: on the first resume it refreshes only the visible ones at once, and on
 * later resumes it refreshes both after a delay.
 */
package com.ks.kaishustory.pages.mylistened;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;

import com.androidkun.xtablayout.XTabLayout;
import com.ks.kaishustory.R;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.activity.impl.BaseCommonAudioColumnActivity;
import com.ks.kaishustory.db.KSStoryDatabaseHelper;
import com.ks.kaishustory.event.NotifyChangeEvent;
import com.ks.kaishustory.pages.mycollection.MyPagerAdapter;
import com.ks.kaishustory.utils.ViewFindUtils;
import com.ks.kaishustory.view.NoScrollViewPager;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

/**
 * 最近播放
 */
public class MyLatestPlayActivity extends BaseCommonAudioColumnActivity {
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    ArrayList<String> titles = new ArrayList<String>();
    private MyListenHistoryFragmentBak collectionStory;
    private MyListenQinziHistoryFragmentBak collectionWeike;
    private MyPagerAdapter myPagerAdapter;
    private NoScrollViewPager vp;
    private XTabLayout tabLayout;

    @Override
    protected String getUmPageName() {
        return "最近播放";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_collection;
    }

    @Override
    protected String getTitleName() {
        return "最近播放";
    }

    /**
     * isFromNotify is true for recounts caused by events or item clicks, so only the initial call
     * may switch tabs.
     */
    public void initCollectionCount(boolean isFromNotify) {

        Logger.e("initCollectionCount");

        //听收听数据
        KSStoryDatabaseHelper dbHelper = KSStoryDatabaseHelper.getInstance();
        int sumStory = dbHelper.getListnedStorysCount(false);
        int sumWeike = dbHelper.getListnedStorysCount(true);
        int sumCourse = dbHelper.getAllListnedCoursesCount();
        // The second tab counts both weike records and courses, which matches the merged list in
        // MyListenQinziHistoryFragmentBak.
        sumWeike += sumCourse;

        // The list is cleared and refilled in place so that the adapter, which was given this
        // list, sees the new labels after the notify call.
        titles.clear();
        titles.add("故事 " + sumStory);
        titles.add("课程 " + sumWeike);

        if (myPagerAdapter != null)
            myPagerAdapter.notifyDataSetChanged();
        //最近播放落地页
        if (!isFromNotify && sumStory < 1 && sumWeike > 0) {
            vp.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //最近播放落地页，默认调转到课程tab
                    vp.setCurrentItem(1);
                }
            }, 800);
        }
    }

    /**
     * isInitPage is true from initContentView until the end of the next onResume, so only that
     * first resume skips the delayed refresh.
     */
    private boolean isInitPage;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        Logger.e("initContentView");

        isInitPage = true;
        View rootView = getWindow().getDecorView();
        vp = ViewFindUtils.find(rootView, R.id.viewpager);
        // A limit of 2 covers both pages, so neither fragment's view is torn down when the user
        // switches tabs.
        vp.setOffscreenPageLimit(2);
        vp.setNoScroll(true);
        mFragments.clear();
        titles.clear();

        // These are placeholder titles. initCollectionCount replaces them a few lines later, and
        // the second one becomes "课程".
        titles.add("故事 0");
        titles.add("微课 0");

        // Each fragment is created and added to mFragments only while its field is still null.
        if (collectionStory == null) {
            collectionStory = new MyListenHistoryFragmentBak();
            mFragments.add(collectionStory);
        }
        if (collectionWeike == null) {
            collectionWeike = new MyListenQinziHistoryFragmentBak();
            mFragments.add(collectionWeike);
        }

        if (myPagerAdapter == null)
            myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), mFragments, titles);

        vp.setAdapter(myPagerAdapter);
        tabLayout = ViewFindUtils.find(rootView, R.id.tab);

        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));
        tabLayout.setTabMode(XTabLayout.MODE_FIXED);

        tabLayout.setupWithViewPager(vp);

        vp.setCurrentItem(0);

        // This runs after setCurrentItem(0), so a later landing-page switch to the course tab is
        // not overridden.
        initCollectionCount(false);

        tabLayout.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                // The selected tab's position is recorded for behaviour analytics.
                AnalysisBehaviorPointRecoder.my_heard_selectChanel(tab.getPosition());

            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected boolean isFragmentContainer() {
        return true;
    }

    @Subscribe
    public void onEventNotifyData(NotifyChangeEvent event) {
        // The titles are recounted with isFromNotify true, so the current tab is not changed.
        initCollectionCount(true);
    }

    @Override
    protected void onPause() {
        Logger.e("onPause");
        AnalysisBehaviorPointRecoder.my_heard_show();
        super.onPause();
    }

    @Override
    protected void onResume() {
        Logger.e("onResume");

        super.onResume();
        AnalysisBehaviorPointRecoder.my_collect_show();

        vp.getCurrentItem();
        // On later resumes, both lists are reloaded from the database after 3000 ms. On the first
        // resume, only the fragments already visible are refreshed, and right away.
        if (!isInitPage) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (collectionStory != null) {
                        collectionStory.onRefresh();
                    }
                    if (collectionWeike != null) {
                        collectionWeike.onRefresh();
                    }
                }
            }, 3000);

        } else {
            if (collectionStory.isVisible()) {
                collectionStory.onRefresh();
            }
            if (collectionWeike.isVisible()) {
                collectionWeike.onRefresh();
            }
        }
        // The flag is cleared after the first resume, so every later resume takes the delayed
        // path.
        isInitPage = false;
    }

}
