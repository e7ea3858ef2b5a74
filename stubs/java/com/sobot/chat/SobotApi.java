package com.sobot.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sobot.chat.activity.SobotChatActivity;
import com.sobot.chat.api.model.Information;

/**
 * Stand-in for the Sobot customer-service chat SDK (com.sobot.chat). No chat server is reached:
 * init keeps the app key and user, and starting a chat opens SobotChatActivity, a plain page that
 * shows what the chat was started with and the orders the app hands over through its
 * SobotChatCallback.
 */
public class SobotApi {

    private static String sAppkey;
    private static String sUid;

    public static void initSobotSDK(Context context, String appkey, String uid) {
        sAppkey = appkey;
        sUid = uid;
    }

    public static void startSobotChat(Context context, Information info) {
        if (context == null || info == null) {
            return;
        }
        // 未传入的 appkey/uid 用初始化时的
        if (TextUtils.isEmpty(info.getAppkey())) {
            info.setAppkey(sAppkey);
        }
        if (TextUtils.isEmpty(info.getUid())) {
            info.setUid(sUid);
        }
        Intent intent = new Intent(context, SobotChatActivity.class);
        intent.putExtra(SobotChatActivity.EXTRA_INFO, info);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** 退出客服：清除当前用户 */
    public static void exitSobotChat(Context context) {
        // Only forgets the user here; Sobot's exit also ends the chat session.
        sUid = null;
    }
}
