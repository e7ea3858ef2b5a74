/*
 * Shows the installed version name, a check-update text and a link to the user agreement. The two
 * click listeners forward to the static handlers here. A check asks the server for the newest
 * version and writes the result into the same text the user tapped.
 */
package com.ks.kaishustory.pages.version;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ks.kaishustory.R;
import com.ks.kaishustory.base.activity.KSAbstractActivity;
import com.ks.kaishustory.bean.VersionBeanData;
import com.ks.kaishustory.pages.web.CommonWebviewActivity;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.RetrofitCallback;
import com.ks.kaishustory.utils.DeviceUtils;

/**
 * 当前版本: the installed version, a check for a newer one, and the user agreement.
 */
public class CurrentVersionActivity extends KSAbstractActivity {

    private TextView tv_check_update;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_current_version;
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected String getTitleName() {
        return "当前版本";
    }

    @Override
    protected String getUmPageName() {
        return "当前版本";
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.version_tv)).setText(DeviceUtils.getVersionNameWithV());
        tv_check_update = (TextView) findViewById(R.id.tv_check_update);
        // The listener keeps a strong reference to this activity for as long as the view holds it.
        tv_check_update.setOnClickListener(CheckUpdateClickListener.of(this));
        findViewById(R.id.tv_agreement).setOnClickListener(AgreementClickListener.of(this));
    }

    /**
     * The view is ignored; only the activity is needed to start the check.
     */
    static void onCheckUpdateClick(CurrentVersionActivity activity, View view) {
        activity.checkUpdate();
    }

    static void onAgreementClick(CurrentVersionActivity activity, View view) {
        // The agreement page opens in the shared web view screen, with the address from
        // HttpRequestHelper.
        CommonWebviewActivity.startActivity(activity, "用户协议", HttpRequestHelper.getAgreementUrl());
    }

    /**
     * Each tap sends a new request; the text shows whichever reply arrives last.
     */
    private void checkUpdate() {
        HttpRequestHelper.versionUpdate(new RetrofitCallback<VersionBeanData>() {
            @Override
            public void onSuccess(VersionBeanData entity) {
                VersionBeanData newest = entity == null ? null : entity.result;
                // An update is found only when the server's versioncode is strictly greater, e.g.
                // 120 against installed 118 shows "发现新版本" plus the name; an equal or lower code,
                // or a null reply, shows "已是最新版本".
                if (newest != null && newest.versioncode > DeviceUtils.getVersionCode()) {
                    tv_check_update.setText("发现新版本 " + newest.versionname);
                } else {
                    tv_check_update.setText("已是最新版本");
                }
            }
        });
    }
}
