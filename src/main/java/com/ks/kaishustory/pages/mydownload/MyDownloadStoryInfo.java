/*
 * Hosts the downloaded-story list and the downloaded-album list as two pages of a ViewPager that
 * cannot be swiped, so only the two tab buttons switch pages. Each tab label shows a count:
 * stories come from the story fragment's adapter, albums from the download manager. initView
 * registers on the event bus and builds the pages, a DeleteOneStory event recounts, and
 * onDestroyView unregisters.
 */
package com.ks.kaishustory.pages.mydownload;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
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

public class MyDownloadStoryInfo extends AbstractFatherFragment implements View.OnClickListener {
    private NoScrollViewPager vp;
    private TextView tabStory, tabAblum;
    private View view_line;
    private DownStoryListFragment storyFragment;
    private DownStoryAblumListFragment ablumFragment;
    ArrayList<String> mTitles = new ArrayList<>();
    private ArrayList<Fragment> mFragments = new ArrayList<>();


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_down_tab;
    }

    @Override
    protected void initView(View v) {
        BusProvider.getInstance().register(this);
        // The list is rebuilt from the child fragments, each created only the first time.
        mFragments.clear();
        if (storyFragment == null){
            storyFragment = new DownStoryListFragment();
            // The story list holds this fragment as topFragment, set only when the list is first
            // created.
            storyFragment.topFragment = this;
        }
        mFragments.add(storyFragment);
        if (ablumFragment == null){
            ablumFragment = new DownStoryAblumListFragment();
        }
        mFragments.add(ablumFragment);
        mTitles.clear();
        mTitles.add("故事");
        mTitles.add("专辑");
        vp = (NoScrollViewPager) v.findViewById(R.id.vp);
        // With a limit of 1 and only two pages, both fragments stay alive whichever tab is shown.
        vp.setOffscreenPageLimit(1);
        // Swiping is off, so onClick's setCurrentItem calls are the only way to change pages.
        vp.setNoScroll(true);
        vp.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
        view_line = v.findViewById(R.id.iv_bottom_line);

        tabStory = (TextView) v.findViewById(R.id.tab_btn_story);
        tabAblum = (TextView) v.findViewById(R.id.tab_btn_ablum);
        tabStory.setOnClickListener(this);
        tabAblum.setOnClickListener(this);

        // The story tab starts selected, matching page 0.
        tabStory.setSelected(true);
        tabAblum.setSelected(false);

        vp.setCurrentItem(0);
        initDownloadedCount(false);
    }

    /**
     * Sets both tab labels. The story count is the story fragment's current adapter size, and the
     * album count is queried from the download manager on the calling thread. For example, 5
     * stories and 2 albums give "故事 5" and "专辑 2".
     */
    public void initDownloadedCount(boolean bOnlyAblum){
        int adapteDataCount = storyFragment.getAdapteDataCount();
        int ablumCount = DownloaderManager.getInstance().getStoryAblumsCount();
        tabStory.setText("故事 " + adapteDataCount);
        tabAblum.setText("专辑 " + ablumCount);
    }

    private void setTabStorySelect() {
        if (tabStory != null) {
            tabStory.setSelected(true);
            tabAblum.setSelected(false);
            view_line.animate().setDuration(300).translationX(0);
        }
    }

    private void setTabAblumSelect() {
        if (tabAblum != null) {
            tabAblum.setSelected(true);
            tabStory.setSelected(false);
            // The underline moves by the gap between the two tabs plus 10: with the story tab at x
            // 0 and the album tab at x 200, it ends at 210.
            view_line.animate().setDuration(300).translationX(tabAblum.getX() - tabStory.getX() + 10);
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
     * A deleted story can change both counts, so both labels are refreshed.
     */
    @Subscribe
    public void onEventNotifyData(DeleteOneStory event) {
        initDownloadedCount(true);
    }

    @Override
    public void onClick(View v) {
        // Each tab click moves the pager, animates the underline and logs the tab as a JSON string
        // with tab_name and parent_tab.
        switch (v.getId()) {
            case R.id.tab_btn_story:
                vp.setCurrentItem(0);
                setTabStorySelect();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("tab_name","story");
                jsonObject.put("parent_tab","story");
                AnalysisBehaviorPointRecoder.my_download_tab_click(jsonObject.toString());
                break;
            case R.id.tab_btn_ablum:
                vp.setCurrentItem(1);
                setTabAblumSelect();
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("tab_name","story");
                jsonObject1.put("parent_tab","abulm");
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
