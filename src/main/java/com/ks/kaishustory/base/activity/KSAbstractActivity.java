/*
 * Base for every page. onCreate wraps the layout from getLayoutResId in a root FrameLayout, fills
 * the common title bar, lets a lower base class add views through onContentReady, and finally
 * calls initView. Class-wide state links the pages: a list of live pages in creation order answers
 * getTopActivity, and one static slot records which page opened a loading dialog, so the next
 * request can take it with takeLoadingPage. Each page owns one reusable loading dialog and one
 * lazily added network-error overlay. Pages that are not fragment containers and have a page name
 * report page start and end to the analytics SDK.
 */
package com.ks.kaishustory.base.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jude.swipbackhelper.SwipeBackHelper;
import com.ks.kaishustory.R;
import com.ks.kaishustory.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有页面的基类: 布局由 getLayoutResId 给出, 放进一个根 FrameLayout 里;
 * 布局里有公共标题栏(R.layout.ks_common_title_bar)时填标题、接返回键;
 * 还管加载框、网络错误页、侧滑返回和友盟页面统计。
 * EventBus 由子类自己注册。
 */
public abstract class KSAbstractActivity extends AppCompatActivity implements View.OnClickListener {

    /** Live pages in the order they were created; the last one is on top. */
    private static final List<Activity> sPages = new ArrayList<>();
    /** 打开了加载框、还没发出请求的页面: 接着发出的请求结束时收起它的加载框 */
    private static KSAbstractActivity sLoadingBeforeRequest;

    protected Context context;
    /** 从本页打开登录页时告诉登录页的来源 */
    protected int fromSource = 0;
    private FrameLayout mRootFrame;
    private TextView mTitleText;
    private View mNetErrorPage;
    private Dialog mLoadingDialog;

    /** 页面布局 */
    protected abstract int getLayoutResId();

    /** 标题栏上的标题 */
    protected abstract String getTitleName();

    /** 友盟统计用的页面名 */
    protected abstract String getUmPageName();

    /**
     * true: 页面由 Fragment 组成, 页面统计由各 Fragment 自己做, Activity 不再记页面。
     */
    protected abstract boolean isFragmentContainer();

    /** 布局放好、标题栏填好之后调用 */
    protected abstract void initView(Bundle savedInstanceState);

    /** 是否允许从左边缘侧滑返回 */
    protected boolean isSwipteBackEnable() {
        return false;
    }

    /** setContentView 之前调用, 可在这里读 Intent 或设置窗口 */
    protected void setContentViewBefore() {
    }

    /** 标题栏返回键按下、页面关闭之前调用 */
    protected void customBack() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Added here and removed in onDestroy, so the list holds pages that are created and not
        // yet destroyed, including ones that are finishing.
        sPages.add(this);
        SwipeBackHelper.onCreate(this);
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(isSwipteBackEnable());
        // Runs before the layout is inflated, so a subclass can set window features or read extras
        // that getLayoutResId or the title need.
        setContentViewBefore();
        mRootFrame = new FrameLayout(this);
        getLayoutInflater().inflate(getLayoutResId(), mRootFrame, true);
        setContentView(mRootFrame);
        // Order matters: the title bar is looked up in the freshly inflated layout, and views
        // added by onContentReady come after the page content in the frame, so they draw over it.
        initTitle();
        onContentReady(mRootFrame);
        initView(savedInstanceState);
    }

    /** 内容放进根布局之后、initView 之前调用, 供下层基类加自己的视图 */
    void onContentReady(FrameLayout rootFrame) {
    }

    /** 填公共标题栏: 标题文字和返回键 */
    protected void initTitle() {
        View back = findViewById(R.id.ks_title_back);
        if (back != null) {
            // Its own listener, so subclasses that take over onClick keep a working back key.
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customBack();
                    finish();
                }
            });
        }
        mTitleText = (TextView) findViewById(R.id.ks_title_text);
        if (mTitleText != null) {
            mTitleText.setText(getTitleName());
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (mTitleText != null) {
            mTitleText.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        // Only reached when a subclass registers this page as the back key's listener itself,
        // because initTitle gives the back key its own listener.
        if (v.getId() == R.id.ks_title_back) {
            customBack();
            finish();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SwipeBackHelper.onPostCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String page = getUmPageName();
        // Page timing is skipped for fragment containers and for an empty page name, but the
        // session-level onResume is always reported; onPause mirrors this.
        if (!isFragmentContainer() && !TextUtils.isEmpty(page)) {
            MobclickAgent.onPageStart(page);
        }
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        String page = getUmPageName();
        if (!isFragmentContainer() && !TextUtils.isEmpty(page)) {
            MobclickAgent.onPageEnd(page);
        }
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissing first also clears the static loading slot if it points here, so
        // takeLoadingPage does not hand out a destroyed page.
        dismissLoadingDialog();
        sPages.remove(this);
        SwipeBackHelper.onDestroy(this);
        super.onDestroy();
    }

    public Activity getContext() {
        return this;
    }

    /** 页面列表(R.id.recyclerView)用的布局方式 */
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(this);
    }

    /** 回到首页(保持它当前的页签) */
    protected void gotoMainActivityCurrentTabtHome() {
        Intent intent = new Intent();
        intent.setClassName(this, "com.ks.kaishustory.homepage.activity.MainTabActivity");
        // CLEAR_TOP with SINGLE_TOP finishes the pages above an existing main page and hands that
        // page the intent instead of creating a new one, so it keeps its current tab.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /** 根布局: 页面内容和基类加的视图都在里面 */
    public FrameLayout getRootFrame() {
        return mRootFrame;
    }

    /** 除本页外最上面的一个页面(本页关闭后回到的页面), 没有时为 null */
    protected Activity getTopActivity() {
        // Scans from the newest page down, skipping this page and any page that is finishing. With
        // pages A, B, C, calling it on C gives B, or A if B is finishing.
        for (int i = sPages.size() - 1; i >= 0; i--) {
            Activity page = sPages.get(i);
            if (page != this && !page.isFinishing()) {
                return page;
            }
        }
        return null;
    }

    public void showLoadingDialog() {
        if (isFinishing()) {
            return;
        }
        // Built once and reused; later calls only show it again if it is hidden.
        if (mLoadingDialog == null) {
            mLoadingDialog = new Dialog(this);
            mLoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mLoadingDialog.setContentView(new ProgressBar(this));
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
        // Set on every call, even when the dialog was already showing, so the most recent caller
        // holds the slot.
        sLoadingBeforeRequest = this;
    }

    /** 等着接下来发出的请求的加载框所在的页面(没有时为 null), 取走一次 */
    public static KSAbstractActivity takeLoadingPage() {
        KSAbstractActivity page = sLoadingBeforeRequest;
        sLoadingBeforeRequest = null;
        return page;
    }

    public void dismissLoadingDialog() {
        // Clears the slot only when it belongs to this page, so another page's pending dialog is
        // left in place.
        if (sLoadingBeforeRequest == this) {
            sLoadingBeforeRequest = null;
        }
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    public void hideLoadingDialog() {
        dismissLoadingDialog();
    }

    public void cancelLoadingDialog() {
        dismissLoadingDialog();
    }

    public void showLoading() {
        showLoadingDialog();
    }

    public void dismissLoading() {
        dismissLoadingDialog();
    }

    public void toast(String msg) {
        ToastUtil.showMessage(msg);
    }

    /** 第三方登录失败: 取消时不提示 */
    public void deallWithLoginFailedException(Throwable e) {
        // A null throwable counts as a failure and shows the toast; only the exact message
        // "canceled" stays silent.
        if (e == null || !"canceled".equals(e.getMessage())) {
            ToastUtil.showMessage("登录失败");
        }
    }

    /**
     * 盖在内容上显示网络错误页; 点重试时错误页消失并回调 onRetry(可为 null)。
     */
    public void showNetworkErrorPage(final View.OnClickListener onRetry) {
        // Inflated once and added as the root frame's last child, so it draws over the content and
        // over any views added earlier.
        if (mNetErrorPage == null) {
            mNetErrorPage = getLayoutInflater().inflate(R.layout.ks_net_error_page, mRootFrame, false);
            mRootFrame.addView(mNetErrorPage);
        }
        mNetErrorPage.setVisibility(View.VISIBLE);
        // The retry listener is replaced on each call, so only the latest onRetry runs.
        mNetErrorPage.findViewById(R.id.ks_net_error_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNetErrorPage.setVisibility(View.GONE);
                if (onRetry != null) {
                    onRetry.onClick(v);
                }
            }
        });
    }

    /** 整页切到网络错误页, 重试时重建本页 */
    public void changeToNetErrorPage() {
        showNetworkErrorPage(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // recreate rebuilds the page and runs onCreate again with a fresh root frame.
                recreate();
            }
        });
    }

    /** 数据因断网没拿到时调用 */
    protected void onNetworkLost() {
        changeToNetErrorPage();
    }
}
