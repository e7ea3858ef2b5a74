/*
 * Reuses PhoneBindActivity's send-code-and-bind flow under its own title. Only the modify type
 * goes into the intent, under KEY_TYPE, where the parent's initView reads it as the bind type.
 */
package com.ks.kaishustory.pages.userinfo;

import android.content.Context;
import android.content.Intent;

/**
 * 绑定新手机号: after the old number was verified, a new one replaces it.
 */
public class ModifyBindActivity extends PhoneBindActivity {

    public static void startActivity(Context context, String bindPhoneNum, int weixinBindState, int modifyType) {
        Intent intent = new Intent(context, ModifyBindActivity.class);
        // The parent compares this value with AFTER_PHONE_BIND_MODIFY_WEIXIN_TYPE to decide
        // whether a WeChat change follows the bind.
        intent.putExtra(KEY_TYPE, modifyType);
        context.startActivity(intent);
    }

    @Override
    protected String getTitleName() {
        return "绑定新手机号";
    }

    @Override
    protected String getUmPageName() {
        return "绑定新手机号";
    }
}
