package com.ks.kaishustory.pages.robot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ks.kaishustory.R;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.KsResponseCallback;

import java.util.List;

/**
 * 机器人会的技能: 名称和说法
 */
public class RobotSkillCenterActivity extends BaseRobotCommonAudioActivity {

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, RobotSkillCenterActivity.class));
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_robot_list;
    }

    @Override
    protected void initContentView(Bundle data) {
        RecyclerView list = (RecyclerView) findViewById(R.id.robot_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        final BaseQuickAdapter<JSONObject, BaseViewHolder> adapter = new BaseQuickAdapter<JSONObject, BaseViewHolder>(android.R.layout.simple_list_item_1) {
            @Override
            protected void convert(BaseViewHolder helper, JSONObject item) {
                helper.setText(android.R.id.text1, item.getString("name") + "：" + item.getString("desc"));
            }
        };
        list.setAdapter(adapter);
        HttpRequestHelper.getRobotSkills(new KsResponseCallback<List<JSONObject>>() {
            @Override
            public void onSuccess(List<JSONObject> result) {
                adapter.setNewData(result);
            }
        });
    }

    @Override
    protected String getMidTitleName() {
        return "技能中心";
    }

    @Override
    protected String getUmPageRealName() {
        return "机器人技能";
    }

    @Override
    protected boolean isFragmentPage() {
        return false;
    }
}
