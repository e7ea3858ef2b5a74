/*
 * Base activity for multi-type list pages with the bottom play bar, built on
 * RecycleViewActivityTwinklingRefresh. After the parent sets up the list, initView registers with
 * the event bus and then calls the initContentView hook; play-state events redraw the playing icon
 * and onDestroy unregisters. It also gives subclasses a login gate, a default top bar, a full
 * redraw, and failure handling that closes the loading dialog and the pull-down header and toasts
 * a reason, taken from the response's errmsg when there is one.
 */
package com.ks.kaishustory.base.activity.impl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.event.EXOPlayStateEvent;
import com.ks.kaishustory.pages.login.activity.LoginByPhoneActivity;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.ToastUtil;

import org.greenrobot.eventbus.Subscribe;

/**
 * 多种条目(BaseMultiItemQuickAdapter)的列表页, 带底部播放条。
 * 列表建好后注册 EventBus 再调 initContentView, onDestroy 时注销。
 */
public abstract class RecycleViewWithAudioUseMultiAdapterActivity<T> extends RecycleViewActivityTwinklingRefresh<T> {

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The parent builds the list first, so registration and initContentView see a ready list.
        super.initView(savedInstanceState);
        BusProvider.getInstance().register(this);
        initContentView(savedInstanceState);
    }

    /** 列表建好之后, 子类建自己的内容 */
    protected void initContentView(Bundle savedInstanceState) {
    }

    /** 请求列表数据(子类按自己的页码和条件) */
    protected void queryListData() {
    }

    @Subscribe
    public void onEventPlayState(EXOPlayStateEvent event) {
        freshPlayingIcon();
    }

    /**
     * 没登录时打开登录页并返回 true(调用处就此返回), 已登录返回 false。
     */
    protected boolean checkUserIsLogin() {
        // Callers use it as a guard, e.g. if (checkUserIsLogin()) return; a logged-in user gets
        // false and goes on.
        if (KaishuApplication.isLogined()) {
            return false;
        }
        LoginByPhoneActivity.startActivity(getContext(), 0);
        return true;
    }

    /** 列表页默认的顶栏(R.id.tv_topbar_title, R.id.iv_topbar_back): 显示标题, 返回键同系统返回 */
    protected void initDefaultListTopView() {
        // Either view may be missing from a layout; each is set only when found.
        TextView title = (TextView) findViewById(R.id.tv_topbar_title);
        if (title != null) {
            title.setText(getTitleName());
            title.setVisibility(View.VISIBLE);
        }
        View back = findViewById(R.id.iv_topbar_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /** 换了布局方式等之后, 让列表按现有数据重新排一遍 */
    protected void updateRecyclerViewData() {
        // No-op when the list or its adapter is not set yet.
        if (getRecyclerView() != null && getRecyclerView().getAdapter() != null) {
            getRecyclerView().getAdapter().notifyDataSetChanged();
        }
    }

    /** 请求失败: 收起加载框和刷新头 */
    protected void queryForFailure() {
        queryForFailure(null);
    }

    /** 请求失败: 收起加载框和刷新头, 提示原因(没有时用通用提示) */
    protected void queryForFailure(String reason) {
        dismissLoadingDialog();
        endFreshingView();
        // Both a null and an empty reason fall back to R.string.http_error_fail.
        ToastUtil.showMessage(TextUtils.isEmpty(reason) ? getString(R.string.http_error_fail) : reason);
    }

    /** 请求失败, 带着回答原文(有 errmsg 时提示它) */
    protected void onRequestFailInfo(String response) {
        String reason = null;
        try {
            // A plain-text body, or any other failure while parsing or reading, leaves reason
            // null; JSON without errmsg also gives null, so both show the generic message.
            reason = JSON.parseObject(response).getString("errmsg");
        } catch (Exception e) {
            // 不是 JSON 时用通用提示
        }
        queryForFailure(reason);
    }

    /** 举报: 确认后提示已收到 */
    protected void showReportDialog() {
        new AlertDialog.Builder(this)
                .setMessage("确定举报这条内容吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("举报", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ToastUtil.showMessage("举报成功，我们会尽快处理");
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }
}
