/*
 * Shows the member centre: the nickname, the member state and the button that matches it, and a
 * row to manage auto-renewal. initView draws from what MemberUtils already holds. Each onResume
 * asks MemberUtils to refresh and then draws again. showState sets the text through callbacks from
 * MemberUtils, which countdown() and available() use for the card-based cases.
 */
package com.ks.kaishustory.pages.member.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.activity.MemberBuyActivity;
import com.ks.kaishustory.base.activity.KSAbstractActivity;
import com.ks.kaishustory.bean.vip.UserVip;
import com.ks.kaishustory.pages.login.activity.LoginByPhoneActivity;
import com.ks.kaishustory.utils.vip.MemberBeanInfoLisenter;
import com.ks.kaishustory.utils.vip.MemberUtils;
import com.ks.kaishustory.utils.vip.MoreMemberStatusLisenter;

/**
 * 会员中心: the user's member state as MemberUtils tells it (read again from the server on each
 * visit), opening or renewing the membership, and the auto-renewal of a monthly card.
 */
public class MemberDetailActivity extends KSAbstractActivity {

    private TextView mStateTv;
    /**
     * Depending on login state, this button either logs in or buys; its label is set in showState.
     */
    private Button mOpenBtn;
    /**
     * This row is shown only to continuous monthly members and is hidden while logged out.
     */
    private View mAutoChargeRow;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_member_detail;
    }

    @Override
    protected String getTitleName() {
        return "会员中心";
    }

    @Override
    protected String getUmPageName() {
        return "会员中心";
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mStateTv = (TextView) findViewById(R.id.member_detail_state);
        mOpenBtn = (Button) findViewById(R.id.member_detail_open);
        mAutoChargeRow = findViewById(R.id.member_detail_auto_charge);
        mOpenBtn.setOnClickListener(this);
        mAutoChargeRow.setOnClickListener(this);
        // Draws from cached state so the screen is filled before any refresh answers.
        showState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on each visit, so a purchase or cancel made on another screen shows up on
        // return. A late reply to a closing screen is dropped.
        MemberUtils.refreshMemberInfo(new MemberBeanInfoLisenter() {
            @Override
            public void onMemberInfo(UserVip userVip, boolean bSuccess) {
                if (!isFinishing()) {
                    showState();
                }
            }
        });
    }

    private void showState() {
        TextView nameTv = (TextView) findViewById(R.id.member_detail_name);
        // While logged out, the name is cleared and the button becomes a login button. The return
        // skips the member lookup, which would need a user.
        if (!KaishuApplication.isLogined()) {
            nameTv.setText("");
            mStateTv.setText("登录后查看会员信息");
            mOpenBtn.setText("登录");
            mAutoChargeRow.setVisibility(View.GONE);
            return;
        }
        nameTv.setText(KaishuApplication.getMasterUser().getNickname());
        // This is decided from the cached continuous-monthly flag before the status callbacks run.
        mAutoChargeRow.setVisibility(MemberUtils.isContinuousMonthlyMember() ? View.VISIBLE : View.GONE);
        // Not-member and expired states set their own text. The three countdown cases and the
        // three available cases each share one helper, so year, month and trial cards differ only
        // in the card-type string.
        MemberUtils.moreCurrentMemberStatus(new MoreMemberStatusLisenter() {
            @Override
            public void inNotVip() {
                mStateTv.setText("未开通会员");
                mOpenBtn.setText("开通会员");
            }

            @Override
            public void onVipInvalid() {
                mStateTv.setText("会员已过期");
                mOpenBtn.setText("立即续费");
            }

            @Override
            public void onYearMemberCoundown() {
                countdown();
            }

            @Override
            public void onMonthMemberCoundown() {
                countdown();
            }

            @Override
            public void onExpreienceMemberCoundown() {
                countdown();
            }

            @Override
            public void onYearMemberAvailable() {
                available();
            }

            @Override
            public void onMonthMemberAvailable() {
                available();
            }

            @Override
            public void onExpreienceMemberAvailable() {
                available();
            }
        });
    }

    private void countdown() {
        // remainTime is read straight from the shared sUserVip and shown as a number of days.
        mStateTv.setText(MemberUtils.getMemberCardTypeString() + "剩余" + MemberUtils.sUserVip.remainTime + "天");
        mOpenBtn.setText("续费");
    }

    private void available() {
        // Shows the card type and the end date formatted as yyyy-MM-dd.
        mStateTv.setText(MemberUtils.getMemberCardTypeString() + "会员，有效期至" + MemberUtils.getMemberEndTime("yyyy-MM-dd"));
        mOpenBtn.setText("续费");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.member_detail_open:
                // This is checked again at click time, not taken from the label. A logged-out user
                // goes to login with source 0, the plain entry.
                if (KaishuApplication.isLogined()) {
                    MemberBuyActivity.start(this);
                } else {
                    LoginByPhoneActivity.startActivity(this, 0);
                }
                break;
            case R.id.member_detail_auto_charge:
                // The auto-charge screen reads the member state for itself, so nothing is passed
                // to it.
                ManageAutoChargeActivity.startActivity(this);
                break;
            default:
                break;
        }
    }
}
