/*
 * Lists the user's messages under two tabs, loading the list from the server each time a tab is
 * selected. startMsgActivity passes both unread counts, and each count over zero shows a dot on
 * its tab. selectTab stores the chosen type in mType, clears the list and requests that type. A
 * reply is used only while its type still equals mType, so a late reply for a tab the user has
 * left is dropped. Tapping a row opens the comment it points to.
 */
package com.ks.kaishustory.pages.mymessage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ks.kaishustory.R;
import com.ks.kaishustory.base.activity.KSAbstractActivity;
import com.ks.kaishustory.bean.MyMessageItem;
import com.ks.kaishustory.pages.simple.CommentListMutiTypeActivity;
import com.ks.kaishustory.pages.simple.StoryOrSpecialCommentListActivity;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.XMDataCallBack;

import java.util.List;

/**
 * 我的消息: two tabs, 动态 (replies to the user's comments) and 通知; a tab with unread messages
 * carries a dot until it is opened.
 */
public class MyMessageActivity extends KSAbstractActivity implements View.OnClickListener {

    /**
     * These values are also sent as the request type to getMyMessageList.
     */
    public static final int TYPE_DYNAMIC = 1;
    public static final int TYPE_NOTICE = 2;
    private static final String KEY_DYNAMIC_UNREAD = "dynamic_unread";
    private static final String KEY_NOTICE_UNREAD = "notice_unread";

    private TextView tab_dynamic;
    private TextView tab_notice;
    private View dynamic_red;
    private View notice_red;
    private TextView tv_empty;
    private BaseQuickAdapter<MyMessageItem, BaseViewHolder> adapter;
    /**
     * The tab whose reply is wanted; both callbacks compare against it.
     */
    private int mType;

    /**
     * A count of zero or less leaves that tab's dot hidden.
     */
    public static void startMsgActivity(Context context, int dynamicUnread, int noticeUnread) {
        Intent intent = new Intent(context, MyMessageActivity.class);
        intent.putExtra(KEY_DYNAMIC_UNREAD, dynamicUnread);
        intent.putExtra(KEY_NOTICE_UNREAD, noticeUnread);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_message;
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected String getTitleName() {
        return "消息";
    }

    @Override
    protected String getUmPageName() {
        return "我的消息";
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tab_dynamic = (TextView) findViewById(R.id.tab_left);
        tab_notice = (TextView) findViewById(R.id.tab_right);
        dynamic_red = findViewById(R.id.red_left);
        notice_red = findViewById(R.id.red_right);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        tab_dynamic.setOnClickListener(this);
        tab_notice.setOnClickListener(this);
        int dynamicUnread = getIntent().getIntExtra(KEY_DYNAMIC_UNREAD, 0);
        int noticeUnread = getIntent().getIntExtra(KEY_NOTICE_UNREAD, 0);
        // The dots come only from the launch counts. Opening a tab hides its dot, and nothing here
        // shows it again. Example: counts 0 and 3 hide the first dot, and selectTab then opens 通知
        // and hides the second.
        dynamic_red.setVisibility(dynamicUnread > 0 ? View.VISIBLE : View.GONE);
        notice_red.setVisibility(noticeUnread > 0 ? View.VISIBLE : View.GONE);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseQuickAdapter<MyMessageItem, BaseViewHolder>(R.layout.item_my_list) {
            @Override
            protected void convert(BaseViewHolder helper, MyMessageItem item) {
                helper.setText(R.id.tv_title, item.title);
                helper.setText(R.id.tv_content, item.content);
                helper.setText(R.id.tv_time, item.time);
            }
        };
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                // A row with a commentid opens the comment list for that id. Otherwise a row with
                // a reply opens the story or special comment list at that reply. A row with
                // neither does nothing.
                MyMessageItem item = adapter.getItem(position);
                if (item != null && !TextUtils.isEmpty(item.commentid)) {
                    CommentListMutiTypeActivity.startActivity(MyMessageActivity.this, item.commentid);
                } else if (item != null && item.reply != null) {
                    StoryOrSpecialCommentListActivity.showWithReplyComment(MyMessageActivity.this, item.reply);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // 有未读通知而动态没有时先看通知
        selectTab(noticeUnread > 0 && dynamicUnread <= 0 ? TYPE_NOTICE : TYPE_DYNAMIC);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_left:
                selectTab(TYPE_DYNAMIC);
                break;
            case R.id.tab_right:
                selectTab(TYPE_NOTICE);
                break;
        }
    }

    private void selectTab(final int type) {
        mType = type;
        tab_dynamic.setSelected(type == TYPE_DYNAMIC);
        tab_notice.setSelected(type == TYPE_NOTICE);
        // 打开即已读
        (type == TYPE_DYNAMIC ? dynamic_red : notice_red).setVisibility(View.GONE);
        // The old tab's rows are cleared and the empty text hidden while the request is out, so
        // they never show under the new tab.
        adapter.setNewData(null);
        tv_empty.setVisibility(View.GONE);
        HttpRequestHelper.getMyMessageList(type, new XMDataCallBack<List<MyMessageItem>>() {
            @Override
            public void onDataReceived(List<MyMessageItem> list) {
                // 切换过快时丢掉旧 tab 的结果
                if (type != mType) {
                    return;
                }
                adapter.setNewData(list);
                // The adapter's data is checked rather than list; BaseQuickAdapter keeps an empty
                // list for null, so a null reply also shows the empty text.
                if (adapter.getData().isEmpty()) {
                    tv_empty.setText(type == TYPE_DYNAMIC ? "还没有动态" : "还没有通知");
                    tv_empty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRequestError(int statusCode, String rawMessage) {
                // An error for a tab already left is ignored; the rows cleared by selectTab stay
                // cleared.
                if (type == mType) {
                    tv_empty.setText("网络错误，请稍后重试");
                    tv_empty.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
