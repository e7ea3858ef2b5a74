/*
 * Builds a plain page from the passed Information and lists the orders the app returns as text
 * lines. Unlike the SDK's chat page, it opens no customer-service session and exchanges no
 * messages.
 */
package com.sobot.chat.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sobot.chat.api.model.ConsultingContent;
import com.sobot.chat.api.model.Information;
import com.sobot.chat.data.SobotChatOrderBean;
import com.sobot.chat.listener.DataLoadListener;
import com.sobot.chat.listener.SobotChatCallback;
import com.sobot.chat.utils.SobotManager;

import java.util.List;

/**
 * Stand-in for the Sobot SDK's chat page (see SobotApi): no chat server is reached. It shows the
 * visit title, user and consulted goods it was started with, and on "查看订单" asks the app's
 * SobotChatCallback for the orders and lists them. Views are built in code.
 */
public class SobotChatActivity extends Activity {

    public static final String EXTRA_INFO = "sobot_information";

    private TextView mOrderState;
    private LinearLayout mOrderList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Information info = (Information) getIntent().getSerializableExtra(EXTRA_INFO);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        String title = info == null || TextUtils.isEmpty(info.getVisitTitle()) ? "在线客服" : info.getVisitTitle();
        addText(root, title);
        if (info != null && !TextUtils.isEmpty(info.getUname())) {
            addText(root, "用户：" + info.getUname());
        }
        ConsultingContent content = info == null ? null : info.getConsultingContent();
        if (content != null) {
            addText(root, content.getSobotGoodsTitle());
            addText(root, content.getSobotGoodsLable());
            addText(root, content.getSobotGoodsDescribe());
            addText(root, content.getSobotGoodsFromUrl());
        }

        Button orders = new Button(this);
        orders.setText("查看订单");
        orders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOrders();
            }
        });
        root.addView(orders);
        mOrderState = addText(root, "");
        mOrderList = new LinearLayout(this);
        mOrderList.setOrientation(LinearLayout.VERTICAL);
        root.addView(mOrderList);

        ScrollView scroll = new ScrollView(this);
        scroll.addView(root);
        setContentView(scroll);
    }

    private TextView addText(LinearLayout parent, String text) {
        TextView tv = new TextView(this);
        tv.setText(text == null ? "" : text);
        parent.addView(tv);
        return tv;
    }

    /** 向 app 请求订单列表（全部类型，不限时间，默认排序） */
    private void loadOrders() {
        SobotChatCallback callback = SobotManager.get().getCallback();
        if (callback == null) {
            mOrderState.setText("暂无订单");
            return;
        }
        mOrderState.setText("加载中…");
        callback.fetchOrderLists(0, 0, 0, false, new DataLoadListener() {
            @Override
            public void onSuccess(List<SobotChatOrderBean.OrderDataViewModule> list) {
                if (isFinishing()) {
                    return;
                }
                mOrderList.removeAllViews();
                mOrderState.setText(list == null || list.isEmpty() ? "暂无订单" : "共" + list.size() + "个订单");
                if (list == null) {
                    return;
                }
                for (SobotChatOrderBean.OrderDataViewModule order : list) {
                    addText(mOrderList, order.getTitle() + "  " + nonNull(order.getPrice()) + "  " + nonNull(order.getStatus())
                            + "\n" + nonNull(order.getOrderId()) + "  " + nonNull(order.getCreateTime()));
                }
            }

            @Override
            public void onFailed(String message) {
                if (!isFinishing()) {
                    mOrderState.setText(TextUtils.isEmpty(message) ? "加载失败" : message);
                }
            }
        });
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
