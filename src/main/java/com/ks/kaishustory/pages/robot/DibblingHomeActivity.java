/*
 * Hosts a search box above a result list fragment. Pressing the search button passes the typed
 * keyword to the fragment and refreshes it.
 */
package com.ks.kaishustory.pages.robot;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ks.kaishustory.R;

/**
 * 点播: 搜故事, 结果里点一个让机器人播 (结果列表是 RobotSearchAfterFragment)
 */
public class DibblingHomeActivity extends BaseRobotCommonAudioActivity {

    private EditText mSearchEt;
    private RobotSearchAfterFragment mResultFragment;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_dibbling_home;
    }

    @Override
    protected void initContentView(Bundle data) {
        mSearchEt = (EditText) findViewById(R.id.dibbling_search_et);
        findViewById(R.id.dibbling_search_btn).setOnClickListener(this);
        mResultFragment = new RobotSearchAfterFragment();
        // commitNow attaches the fragment at once, so it exists before the search button can be
        // pressed.
        getSupportFragmentManager().beginTransaction().add(R.id.dibbling_result_layout, mResultFragment).commitNow();
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first; only the search button is handled here.
        super.onClick(v);
        if (v.getId() == R.id.dibbling_search_btn) {
            // The text is passed as typed, even when it is empty.
            mResultFragment.setKeywork(mSearchEt.getText().toString());
            mResultFragment.onRefresh();
        }
    }

    @Override
    protected String getMidTitleName() {
        return "点播";
    }

    @Override
    protected String getUmPageRealName() {
        return "机器人点播";
    }

    @Override
    protected boolean isFragmentPage() {
        return true;
    }
}
