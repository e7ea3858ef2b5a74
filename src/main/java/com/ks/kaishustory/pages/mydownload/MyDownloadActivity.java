/*
 * Shows the downloaded stories and downloaded lessons as two tabs sharing one container. initView
 * opens the story tab, and each tab click goes through showTab, which adds a tab's fragment on
 * first use and later only shows or hides it. Each switch to the lesson tab also has
 * FinishedLessons read and post the finished lessons, since that list gets its rows in no other
 * way.
 */
package com.ks.kaishustory.pages.mydownload;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.ks.kaishustory.R;
import com.ks.kaishustory.base.activity.KSAbstractActivity;

/**
 * 我的下载: the downloaded stories and the downloaded courses (微课), one tab each.
 */
public class MyDownloadActivity extends KSAbstractActivity implements View.OnClickListener {

    /**
     * showTab finds both fragments again by these tags, so a fragment is never added twice under
     * one tag.
     */
    private static final String TAG_STORY = "download_story";
    private static final String TAG_WEIKE = "download_weike";

    private TextView tab_left;
    private TextView tab_right;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_download;
    }

    @Override
    protected boolean isFragmentContainer() {
        return true;
    }

    @Override
    protected String getTitleName() {
        return "我的下载";
    }

    @Override
    protected String getUmPageName() {
        return "我的下载";
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tab_left = (TextView) findViewById(R.id.tab_left);
        tab_right = (TextView) findViewById(R.id.tab_right);
        tab_left.setText("故事");
        tab_right.setText("微课");
        tab_left.setOnClickListener(this);
        tab_right.setOnClickListener(this);
        showTab(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_left:
                showTab(true);
                break;
            case R.id.tab_right:
                showTab(false);
                break;
        }
    }

    /**
     * Each tab's fragment is made once and then only shown or hidden, so its list keeps its state.
     */
    private void showTab(boolean story) {
        tab_left.setSelected(story);
        tab_right.setSelected(!story);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Each lookup is null until that tab has been opened once.
        Fragment storyFragment = getSupportFragmentManager().findFragmentByTag(TAG_STORY);
        Fragment weikeFragment = getSupportFragmentManager().findFragmentByTag(TAG_WEIKE);
        if (story) {
            if (storyFragment == null) {
                transaction.add(R.id.container, new MyDownloadStoryInfo(), TAG_STORY);
            } else {
                transaction.show(storyFragment);
            }
            if (weikeFragment != null) {
                transaction.hide(weikeFragment);
            }
        } else {
            if (weikeFragment == null) {
                // The new fragment may not be listening yet. FinishedLessons checks for a
                // subscriber every 50 ms, up to 40 times (about 2 s), before posting anyway.
                transaction.add(R.id.container, new MyDownloadWeikeInfo(), TAG_WEIKE);
            } else {
                transaction.show(weikeFragment);
            }
            // the lesson list gets its rows only from this event
            FinishedLessons.post();
            if (storyFragment != null) {
                transaction.hide(storyFragment);
            }
        }
        // commitAllowingStateLoss lets a tab switch go through even after the activity's state has
        // been saved; the change may then be missing when the state is restored.
        transaction.commitAllowingStateLoss();
    }
}
