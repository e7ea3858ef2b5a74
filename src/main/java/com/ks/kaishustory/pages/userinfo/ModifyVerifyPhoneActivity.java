/*
 * Acts as a relay with no screen of its own: it fetches the user's profile, then either opens
 * VerifyPhoneNumActivity with the bound number and WeChat bind state, or toasts why it cannot. It
 * finishes itself in every outcome.
 */
package com.ks.kaishustory.pages.userinfo;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.ks.kaishustory.bean.MimeInfo;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.XMDataCallBack;
import com.ks.kaishustory.utils.ToastUtil;

/**
 * 验证已绑定的手机号 (before the phone or the WeChat account is changed): looks up the bound
 * number, then hands over to VerifyPhoneNumActivity with it.
 */
public class ModifyVerifyPhoneActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The type defaults to 1 when the caller gave none, and is passed on unchanged.
        final int type = getIntent().getIntExtra(PhoneBindActivity.KEY_TYPE, 1);
        HttpRequestHelper.userIndex(new XMDataCallBack<MimeInfo>() {
            @Override
            public void onDataReceived(MimeInfo data) {
                // The profile sits inside the reply's result field; a null reply or null result
                // both count as no bound phone.
                MimeInfo info = data == null ? null : data.result;
                if (info == null || TextUtils.isEmpty(info.mobile)) {
                    ToastUtil.showMessage("请先绑定手机号");
                } else {
                    VerifyPhoneNumActivity.startActivity(ModifyVerifyPhoneActivity.this, info.mobile, info.wechatbind, type);
                }
                // Finishing after starting the next screen removes this relay from the back stack.
                finish();
            }

            @Override
            public void onRequestError(int statusCode, String rawMessage) {
                ToastUtil.showMessage(TextUtils.isEmpty(rawMessage) ? "网络错误" : rawMessage);
                finish();
            }
        });
    }
}
