/*
 * Lists the albums the user made and opens an album's story list on tap. initView builds an
 * adapter with no data. Rows come only from onResume, which fetches the list each time the screen
 * returns, so edits made on other screens show up. tv_empty serves two states: a no-albums note
 * after a good reply and a network error note after a failed one.
 */
package com.ks.kaishustory.pages.myablum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ks.kaishustory.R;
import com.ks.kaishustory.base.activity.KSAbstractActivity;
import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.XMDataCallBack;

import java.util.List;

/**
 * 我的专辑: the albums the user made; one opens its story list.
 */
public class MyAblumListActivity extends KSAbstractActivity {

    private BaseQuickAdapter<AblumBean, BaseViewHolder> adapter;
    private TextView tv_empty;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, MyAblumListActivity.class));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_list;
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected String getTitleName() {
        return "我的专辑";
    }

    @Override
    protected String getUmPageName() {
        return "我的专辑";
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Created empty; rows appear once the first fetch in onResume returns.
        adapter = new BaseQuickAdapter<AblumBean, BaseViewHolder>(R.layout.item_my_list) {
            @Override
            protected void convert(BaseViewHolder helper, AblumBean item) {
                helper.setText(R.id.tv_title, item.getAblumname());
                // Each row shows the album name and a count such as "5个故事".
                helper.setText(R.id.tv_content, item.getStorycount() + "个故事");
            }
        };
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                // Reads the item from the field adapter, which is the same adapter passed in as
                // quickAdapter.
                PrivateAblumListActivity.startActivity(MyAblumListActivity.this, adapter.getItem(position));
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 专辑在详情页里可能被改名或增删故事, 回来时重新取
        HttpRequestHelper.getMyAblumList(new XMDataCallBack<List<AblumBean>>() {
            @Override
            public void onDataReceived(List<AblumBean> list) {
                // setNewData replaces all rows. A null list leaves the adapter with no rows.
                adapter.setNewData(list);
                boolean empty = list == null || list.isEmpty();
                // The text is reset here because an earlier error may have left the network
                // message in the same view.
                tv_empty.setText("还没有专辑");
                tv_empty.setVisibility(empty ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onRequestError(int statusCode, String rawMessage) {
                tv_empty.setText("网络错误，请稍后重试");
                // After a failed refresh the old rows stay. The error note shows only when there
                // is nothing else to see, for example on the first visit.
                tv_empty.setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }
}
