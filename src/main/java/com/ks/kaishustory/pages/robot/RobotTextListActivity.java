/*
 * Base for robot pages that show one line of text per JSON item. It builds a vertical list with
 * the platform's simple_list_item_1 row, asks the subclass to start the request, and replaces the
 * rows with the result on success. Subclasses supply requestList and rowText. The list starts
 * empty and stays empty when the request fails.
 */
package com.ks.kaishustory.pages.robot;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ks.kaishustory.R;
import com.ks.kaishustory.request.KsResponseCallback;

import java.util.List;

/**
 * 机器人的一个文字列表页: 一行一项, 数据由子类请求
 */
public abstract class RobotTextListActivity extends BaseRobotCommonAudioActivity {

    /** 请求列表 */
    protected abstract void requestList(KsResponseCallback<List<JSONObject>> callback);

    /** 一行的文字 */
    protected abstract String rowText(JSONObject item);

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_robot_list;
    }

    @Override
    protected void initContentView(Bundle data) {
        RecyclerView list = (RecyclerView) findViewById(R.id.robot_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Kept final so the success callback can reach it. Each row puts rowText of its item into
        // the platform's text1 view.
        final BaseQuickAdapter<JSONObject, BaseViewHolder> adapter = new BaseQuickAdapter<JSONObject, BaseViewHolder>(android.R.layout.simple_list_item_1) {
            @Override
            protected void convert(BaseViewHolder helper, JSONObject item) {
                helper.setText(android.R.id.text1, rowText(item));
            }
        };
        list.setAdapter(adapter);
        // Called once per content setup, after the adapter is attached to the list, so the result
        // always has somewhere to go.
        requestList(new KsResponseCallback<List<JSONObject>>() {
            @Override
            public void onSuccess(List<JSONObject> result) {
                adapter.setNewData(result);
            }
        });
    }

    @Override
    protected boolean isFragmentPage() {
        return false;
    }
}
