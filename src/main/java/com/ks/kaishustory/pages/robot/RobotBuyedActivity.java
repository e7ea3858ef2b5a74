/*
 * Lists the albums recommended for the robot. When the content view is set up, it builds a
 * vertical RecyclerView backed by RobotMoreAblumListAdapter and fills it once from
 * getRobotRecommendAblums.
 */
package com.ks.kaishustory.pages.robot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.robot.RobotMoreAblumListAdapter;
import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.KsResponseCallback;

import java.util.List;

/**
 * 凯叔热门故事推荐: 推荐给机器人的专辑, 点一张让机器人播
 */
public class RobotBuyedActivity extends BaseRobotCommonAudioActivity {

    private RobotMoreAblumListAdapter mAdapter;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, RobotBuyedActivity.class));
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_robot_list;
    }

    @Override
    protected void initContentView(Bundle data) {
        RecyclerView list = (RecyclerView) findViewById(R.id.robot_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new RobotMoreAblumListAdapter();
        list.setAdapter(mAdapter);
        // Only onSuccess is overridden. The list stays empty until the request succeeds, and a
        // failed request leaves it empty.
        HttpRequestHelper.getRobotRecommendAblums(new KsResponseCallback<List<AblumBean>>() {
            @Override
            public void onSuccess(List<AblumBean> result) {
                // setNewData replaces the whole list rather than appending to it.
                mAdapter.setNewData(result);
            }
        });
    }

    @Override
    protected String getMidTitleName() {
        return "凯叔热门故事推荐";
    }

    @Override
    protected String getUmPageRealName() {
        return "机器人热门推荐";
    }

    @Override
    protected boolean isFragmentPage() {
        return false;
    }
}
