/*
 * Hosts the downloaded weike list and the downloaded weike album list as two pages of a ViewPager
 * that cannot be swiped, with two tab buttons that switch pages, move an underline and log the
 * click. The first label shows the weike fragment's adapter size. The second shows an album count
 * queried from the download manager on a background task. A page-change listener also keeps the
 * tab highlight and underline matching the current page. initView registers on the event bus, a
 * DeleteOneStory event recounts, and onDestroyView unregisters.
 */
package com.ks.kaishustory.pages.mydownload;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.finalteam.filedownloaderfinal.DownloaderManager;

import com.alibaba.fastjson.JSONObject;
import com.ks.kaishustory.R;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.fragment.AbstractFatherFragment;
import com.ks.kaishustory.event.DeleteOneStory;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.view.NoScrollViewPager;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

/**
 * 下载
 */

public class MyDownloadWeikeInfo extends AbstractFatherFragment implements View.OnClickListener {
    private NoScrollViewPager vp;
    private TextView tabWeike, tabAblum;
    private View view_line;
    private DownWeikeListFragment weikeFragment;
    private DownWeikeAblumListFragment ablumFragment;
    ArrayList<String> mTitles = new ArrayList<>();
    private ArrayList<Fragment> mFragments = new ArrayList<>();


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_down_tab;
    }

    @Override
    protected void initView(View v) {
        BusProvider.getInstance().register(this);
        mFragments.clear();
        // The list is rebuilt from the child fragments, each created only the first time.
        if (weikeFragment == null) {
            weikeFragment = new DownWeikeListFragment();
            // The weike list holds this fragment as topFragment, set only when the list is first
            // created.
            weikeFragment.topFragment = this;
        }
        mFragments.add(weikeFragment);
        if (ablumFragment == null) {
            ablumFragment = new DownWeikeAblumListFragment();
        }
        mFragments.add(ablumFragment);
        mTitles.clear();
        mTitles.add("微课");
        mTitles.add("训练营/专栏");
        vp = (NoScrollViewPager) v.findViewById(R.id.vp);
        // With a limit of 1 and only two pages, both lists stay alive whichever tab is shown.
        vp.setOffscreenPageLimit(1);
        vp.setNoScroll(true);
        vp.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
        // The listener is added before view_line and the tabs are looked up. That works because
        // its callbacks run only after initView has assigned them.
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // keep the tab highlight in sync with the visible page
                if (i == 0) {
                    tabWeike.setSelected(true);
                    tabAblum.setSelected(false);
                    view_line.animate().setDuration(300).translationX(0);
                } else {
                    tabAblum.setSelected(true);
                    tabWeike.setSelected(false);
                    // The underline moves by the gap between the tabs plus 10: tabs at x 0 and 200
                    // put it at 210.
                    view_line.animate().setDuration(300).translationX(tabAblum.getX() - tabWeike.getX() + 10);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        view_line = v.findViewById(R.id.iv_bottom_line);

        tabWeike = (TextView) v.findViewById(R.id.tab_btn_story);
        tabAblum = (TextView) v.findViewById(R.id.tab_btn_ablum);
        tabWeike.setOnClickListener(this);
        tabAblum.setOnClickListener(this);

        tabWeike.setSelected(true);
        tabAblum.setSelected(false);
        vp.setCurrentItem(0);
        initDownloadedCount(false);
    }

    /**
     * Queries the album count off the main thread and sets both labels when the query returns. The
     * weike count is the weike fragment's adapter size at that moment, so 3 weike items and 1
     * album give "微课 3" and "训练营/专栏 1".
     */
    public void initDownloadedCount(boolean bOnlyAblum) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return DownloaderManager.getInstance().getWeikeAblumsCount();
            }

            @Override
            protected void onPostExecute(Integer ablumCount) {
                // Runs on the main thread, so the labels can be set here; the tabs and
                // weikeFragment must already exist, which initView ensures before the first call.
                tabWeike.setText("微课 " + weikeFragment.getAdapteDataCount());
                tabAblum.setText("训练营/专栏 " + ablumCount);
            }
        }.execute();
    }

    /**
     * When a click actually changes the page, onPageSelected applies the same highlight and
     * underline again.
     */
    private void setTabWeikeSelect() {
        if (tabWeike != null) {
            tabWeike.setSelected(true);
            tabAblum.setSelected(false);
            view_line.animate().setDuration(300).translationX(0);
        }
    }

    private void setTabAblumSelect() {
        if (tabAblum != null) {
            tabAblum.setSelected(true);
            tabWeike.setSelected(false);
            view_line.animate().setDuration(300).translationX(tabAblum.getX() - tabWeike.getX() + 10);
        }
    }

    /**
     * Serves pages straight from mFragments and mTitles, so both lists must be filled before the
     * adapter is set, as initView does.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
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

    /**
     * A deleted item can change both counts, so both labels are refreshed.
     */
    @Subscribe
    public void onEventNotifyData(DeleteOneStory event) {
        initDownloadedCount(true);
    }

    @Override
    public void onClick(View v) {
        // Each tab click moves the pager, animates the underline and logs tab_name and parent_tab
        // as a JSON string.
        switch (v.getId()) {
            case R.id.tab_btn_story:
                vp.setCurrentItem(0);
                setTabWeikeSelect();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("tab_name", "micro_corse");
                jsonObject.put("parent_tab", "micro_corse");
                AnalysisBehaviorPointRecoder.my_download_tab_click(jsonObject.toString());
                break;
            case R.id.tab_btn_ablum:
                vp.setCurrentItem(1);
                setTabAblumSelect();
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("tab_name", "abulm");
                jsonObject1.put("parent_tab", "micro_corse");
                AnalysisBehaviorPointRecoder.my_download_tab_click(jsonObject1.toString());
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters with the view, pairing with the register in initView.
        BusProvider.getInstance().unregister(this);
        super.onDestroyView();
    }
}
