/*
 * Shows a welcome line for a logged-in user, with the nickname when one is set, or a login prompt
 * with a button otherwise. freshLoginState reruns from initView, onResume and each time the tab
 * becomes visible.
 */
package com.ks.kaishustory.homepage.eden;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.base.fragment.AbstractFatherFragment;
import com.ks.kaishustory.pages.login.activity.LoginByPhoneActivity;

/**
 * 首页第二个tab: 乐园。要登录后才能进, 未登录时提示登录并给出登录按钮。
 */
public class EdenFragment extends AbstractFatherFragment {

    private TextView mHint;
    private View mLogin;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_eden;
    }

    @Override
    protected String getUmengPageName() {
        return "乐园";
    }

    @Override
    protected void initView(View view) {
        mHint = (TextView) view.findViewById(R.id.eden_hint);
        mLogin = view.findViewById(R.id.eden_login);
        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginByPhoneActivity.startActivity(getContext(), 8);
            }
        });
        freshLoginState();
    }

    @Override
    public void onResume() {
        super.onResume();
        freshLoginState();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            freshLoginState();
        }
    }

    /**
     * 登录状态可能在别的页面变了(登录页, 我的tab里退出), 每次显示时刷新
     */
    private void freshLoginState() {
        // setUserVisibleHint can run before initView while the views are still null; this guard
        // skips that call.
        if (mHint == null) {
            return;
        }
        if (KaishuApplication.isLogined()) {
            String name = KaishuApplication.getMasterUser().getNickname();
            // A nickname such as Kid yields Kid，欢迎来到乐园; an empty or null nickname gives the plain
            // greeting.
            mHint.setText(TextUtils.isEmpty(name) ? "欢迎来到乐园" : name + "，欢迎来到乐园");
            mLogin.setVisibility(View.GONE);
        } else {
            mHint.setText("登录后才能进入乐园");
            mLogin.setVisibility(View.VISIBLE);
        }
    }
}
