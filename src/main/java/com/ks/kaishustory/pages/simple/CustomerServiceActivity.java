/*
 * Shows the customer-service page from its layout and, when the online-service view is tapped,
 * opens the chat through the shared SobotChatManager instance. The base activity reads the layout,
 * title and page name from the overrides below.
 */
package com.ks.kaishustory.pages.simple;

import android.os.Bundle;
import android.view.View;

import com.ks.kaishustory.R;
import com.ks.kaishustory.base.activity.KSAbstractActivity;
import com.ks.kaishustory.utils.SobotChatManager;

/**
 * 在线客服: the service hours and the entry to the online chat.
 */
public class CustomerServiceActivity extends KSAbstractActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_customer_service;
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected String getTitleName() {
        return "在线客服";
    }

    @Override
    protected String getUmPageName() {
        return "在线客服";
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        findViewById(R.id.tv_online_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this activity as the chat's context, because plain `this` here would be
                // the anonymous click listener.
                SobotChatManager.get().startSobotChat(CustomerServiceActivity.this);
            }
        });
    }
}
