package com.ks.kaishustory.activity.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ks.kaishustory.pages.login.activity.LoginByPhoneActivity;

/**
 * 旧的登录入口 (the story tab's header and gift dialog): the same phone-code login.
 */
public class LoginActivity extends LoginByPhoneActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // A non-Activity context, such as the application's, needs NEW_TASK or startActivity
        // throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
