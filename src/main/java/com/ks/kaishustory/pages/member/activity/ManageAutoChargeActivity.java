/*
 * Lets the user manage monthly auto-renewal. It first draws the state MemberUtils already holds,
 * then refreshes it from the server and redraws. One button either cancels renewal for a
 * continuous monthly member or sends anyone else to the member purchase page. After a successful
 * cancel the state is refreshed again, so the text and button flip.
 */
package com.ks.kaishustory.pages.member.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.activity.MemberBuyActivity;
import com.ks.kaishustory.base.activity.KSAbstractActivity;
import com.ks.kaishustory.bean.vip.UserVip;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.HttpResultListener;
import com.ks.kaishustory.utils.ToastUtil;
import com.ks.kaishustory.utils.vip.MemberBeanInfoLisenter;
import com.ks.kaishustory.utils.vip.MemberUtils;

/**
 * 自动续费管理: whether the monthly card renews itself (and when it ends), cancelling that; a
 * user without it may open a monthly card.
 */
public class ManageAutoChargeActivity extends KSAbstractActivity {

    private TextView mStateTv;
    private Button mActionBtn;

    /** Callers may pass the application's context. */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ManageAutoChargeActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_manage_auto_charge;
    }

    @Override
    protected String getTitleName() {
        return "自动续费管理";
    }

    @Override
    protected String getUmPageName() {
        return "自动续费管理";
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mStateTv = (TextView) findViewById(R.id.auto_charge_state);
        mActionBtn = (Button) findViewById(R.id.auto_charge_action);
        mActionBtn.setOnClickListener(this);
        // Drawing before refresh means the screen shows the cached state at once instead of
        // waiting for the network.
        showState();
        refresh();
    }

    /**
     * Redraws whether or not the refresh succeeded. On failure, showState reads whatever
     * MemberUtils still holds.
     */
    private void refresh() {
        MemberUtils.refreshMemberInfo(new MemberBeanInfoLisenter() {
            @Override
            public void onMemberInfo(UserVip userVip, boolean bSuccess) {
                // A reply that comes after the screen starts closing is dropped.
                if (!isFinishing()) {
                    showState();
                }
            }
        });
    }

    private void showState() {
        // The text and the button label are chosen together. A continuous monthly member sees the
        // end date and "cancel"; everyone else sees "open".
        if (MemberUtils.isContinuousMonthlyMember()) {
            mStateTv.setText("连续包月已开通，当前会员有效期至" + MemberUtils.getMemberEndTime("yyyy-MM-dd") + "，到期自动续费");
            mActionBtn.setText("取消自动续费");
        } else {
            mStateTv.setText("未开通自动续费");
            mActionBtn.setText("开通连续包月");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() != R.id.auto_charge_action) {
            return;
        }
        // A user who is not logged in goes to the purchase page even if the cached state says
        // continuous monthly, so no cancel request is sent without a login.
        if (!MemberUtils.isContinuousMonthlyMember() || !KaishuApplication.isLogined()) {
            MemberBuyActivity.start(this);
            return;
        }
        // On success the state is fetched again, so the button turns into "open" once the server
        // no longer reports continuous monthly.
        HttpRequestHelper.cancelAutoRenew(new HttpResultListener<Object>() {
            @Override
            public void onSuccess(Object result) {
                ToastUtil.showMessage("已取消自动续费");
                refresh();
            }

            @Override
            public void onFail(String errorMessage) {
                // On failure the server's message is shown and the state is left as it was.
                ToastUtil.showMessage(errorMessage);
            }
        });
    }
}
