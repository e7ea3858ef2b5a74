/*
 * Shows the user's K-coin balance and links to recharging and to the recharge history. The balance
 * is asked for again on every resume, so a recharge made on another screen shows up on return.
 */
package com.ks.kaishustory.pages.charge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ks.kaishustory.R;
import com.ks.kaishustory.base.activity.KSAbstractActivity;
import com.ks.kaishustory.bean.CurrencyKBbalanceResponse;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.HttpResultListener;
import com.ks.kaishustory.utils.CommonUtils;

/**
 * 我的账户: the K-coin balance (read again on each visit), recharging, the recharge records.
 */
public class MyAccountActivity extends KSAbstractActivity {

    /**
     * This is set in initView and written only from the balance callback.
     */
    private TextView mBalanceTv;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, MyAccountActivity.class));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_account;
    }

    @Override
    protected String getTitleName() {
        return "我的账户";
    }

    @Override
    protected String getUmPageName() {
        return "我的账户";
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mBalanceTv = (TextView) findViewById(R.id.my_account_balance);
        findViewById(R.id.my_account_charge).setOnClickListener(this);
        findViewById(R.id.my_account_records).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just once, so the value stays current after returning from the
        // recharge page. Only success is handled; on failure the text keeps what it showed before.
        HttpRequestHelper.currencyKBbalance(new HttpResultListener<CurrencyKBbalanceResponse>() {
            @Override
            public void onSuccess(CurrencyKBbalanceResponse result) {
                // A null result leaves the old text. The isFinishing check stops a late reply from
                // writing to a screen that is closing.
                if (result != null && !isFinishing()) {
                    mBalanceTv.setText(CommonUtils.getNewFormatDouble(result.balance) + "K币");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base handling runs first. Then only the charge and records rows that initView
        // registered are routed; other ids fall through.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.my_account_charge:
                CommonUtils.startActivity(KBBalanceActivity.class, this);
                break;
            case R.id.my_account_records:
                MyChargeRecordListActivity.startActivity(this);
                break;
            default:
                break;
        }
    }
}
