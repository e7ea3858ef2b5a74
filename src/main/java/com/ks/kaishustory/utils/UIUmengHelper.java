/*
 * Sends fixed Umeng custom events for the update dialog's two buttons.
 */
package com.ks.kaishustory.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟的界面统计事件。
 */
public class UIUmengHelper {

    /** 升级弹窗点了升级 */
    public static void clickUpdateApk(Context context) {
        // Counts are grouped by this id string; changing it starts a separate count.
        MobclickAgent.onEvent(context, "click_update_apk");
    }

    /** 升级弹窗点了取消 */
    public static void cancelUpdateApk(Context context) {
        MobclickAgent.onEvent(context, "cancel_update_apk");
    }
}
