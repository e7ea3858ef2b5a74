/*
 * Parses the answer into a PublicUseBean before anything else, hands success to onDataCallBack,
 * and leaves onError and netError to show a toast only. Every path checks the page first, and
 * onResponse returns the parsed bean even when it tells nothing.
 */
package com.ks.kaishustory.request;

import android.app.Activity;
import android.content.Context;

import com.ks.kaishustory.bean.BaseNetResultBean;
import com.ks.kaishustory.bean.PublicUseBean;
import com.ks.kaishustory.utils.ToastUtil;
import com.kszhy.http.okhttp.request.RequestCall;

import okhttp3.Call;

/**
 * A raw-answer callback that checks the envelope: errcode 0 calls onDataCallBack; otherwise, and
 * when no answer came, the message is shown as a toast if showTip. Nothing is told once the page
 * is finishing.
 */
public abstract class StringDataCallBack extends StringCallbackRequestCall {

    private final Context context;
    private final boolean showTip;

    public StringDataCallBack(Context context, boolean showTip) {
        this.context = context;
        this.showTip = showTip;
    }

    public abstract void onDataCallBack(BaseNetResultBean data);

    /**
     * This is true only for an Activity that is finishing, so an application or service context
     * never counts as gone.
     */
    private boolean gone() {
        return context instanceof Activity && ((Activity) context).isFinishing();
    }

    @Override
    public PublicUseBean onResponse(RequestCall call, String response, int id) {
        // The parse runs before the gone check, so the caller still gets the bean when the page is
        // finishing.
        PublicUseBean bean = PublicUseBean.parse(response);
        if (gone()) {
            return bean;
        }
        if (bean != null && bean.errcode == 0) {
            onDataCallBack(new BaseNetResultBean());
        } else if (showTip) {
            // A null bean means the text could not be parsed, so the helper's no-answer message is
            // shown instead of errmsg.
            ToastUtil.showMessage(bean == null ? HttpRequestHelper.MSG_NO_ANSWER : bean.errmsg);
        }
        return bean;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        if (showTip && !gone()) {
            ToastUtil.showMessage(HttpRequestHelper.MSG_NO_ANSWER);
        }
    }

    @Override
    public void netError() {
        if (showTip && !gone()) {
            ToastUtil.showMessage(HttpRequestHelper.MSG_NO_NETWORK);
        }
    }
}
