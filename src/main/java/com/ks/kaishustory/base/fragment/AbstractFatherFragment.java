/*
 * Base fragment that inflates getLayoutId into its view, calls initView and marks the view as
 * created until onDestroyView. Loading-dialog calls go to the host activity when it is a
 * KSAbstractActivity and are dropped otherwise. Umeng page tracking starts only when the fragment
 * is both resumed and visible to the user, and ends on pause or when hidden; mPageStarted keeps
 * each start paired with one end.
 */
package com.ks.kaishustory.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ks.kaishustory.base.activity.KSAbstractActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 所有 Fragment 的基类: onCreateView 填 getLayoutId 的布局再调 initView;
 * 加载框交给所在的 KSAbstractActivity; 对用户可见时记友盟页面。
 */
public abstract class AbstractFatherFragment extends Fragment implements IShowLoadingDialogListner {

    protected Context mContext;
    protected Activity _mActivity;
    private boolean mCreated;
    private boolean mPageStarted;

    protected abstract int getLayoutId();

    /** 友盟统计用的页面名, 空时不记 */
    protected String getUmengPageName() {
        return "";
    }

    /** 布局填好后调用 */
    protected void initView(View view) {
    }

    /** 页面标题 */
    protected String getTitleStr() {
        return "";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        _mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned view to the container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view);
        mCreated = true;
        return view;
    }

    @Override
    public void onDestroyView() {
        mCreated = false;
        super.onDestroyView();
    }

    /** 视图已建好(onCreateView 之后、onDestroyView 之前) */
    public boolean isCreated() {
        return mCreated;
    }

    @Override
    public void showLoadingDialog() {
        if (getActivity() instanceof KSAbstractActivity) {
            ((KSAbstractActivity) getActivity()).showLoadingDialog();
        }
    }

    @Override
    public void dismissLoadingDialog() {
        if (getActivity() instanceof KSAbstractActivity) {
            ((KSAbstractActivity) getActivity()).dismissLoadingDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pages in a ViewPager are resumed with a false hint when not selected, so they are not
        // counted until shown.
        if (getUserVisibleHint()) {
            pageStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pageEnd();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Shown before being resumed: onResume starts the page instead.
        if (isVisibleToUser && isResumed()) {
            pageStart();
        } else if (!isVisibleToUser) {
            pageEnd();
        }
    }

    private void pageStart() {
        String page = getUmengPageName();
        // An empty name never starts a page, so pageEnd has nothing to end either.
        if (!mPageStarted && !TextUtils.isEmpty(page)) {
            mPageStarted = true;
            MobclickAgent.onPageStart(page);
        }
    }

    private void pageEnd() {
        // A pause followed by a hide calls pageEnd twice; the flag lets only the first reach
        // Umeng.
        if (mPageStarted) {
            mPageStarted = false;
            MobclickAgent.onPageEnd(getUmengPageName());
        }
    }
}
