/*
 * Handles JPush custom-message broadcasts. It drops anything empty, not JSON, or without a
 * non-empty "contentid". Otherwise it stores the raw message text under
 * SPUtils.ROBOT_JPUSH_BUY_MSG and posts a RobotBuyMsgEvent on the bus.
 */
package com.ks.kaishustory.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ks.kaishustory.event.robot.RobotBuyMsgEvent;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送的自定义消息: 机器人要买的内容 ({"contentid","img","title"}) 存下, 机器人首页弹出购买提醒
 */
public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other JPush broadcast that reaches this receiver is ignored.
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
        if (TextUtils.isEmpty(message)) {
            return;
        }
        try {
            // A malformed message or a missing contentid drops the push silently: nothing is
            // stored and no event is posted.
            if (TextUtils.isEmpty(new JSONObject(message).optString("contentid"))) {
                return;
            }
        } catch (JSONException e) {
            return;
        }
        // The message is stored before the event is posted, so a subscriber can read it as soon as
        // the event arrives.
        SPUtils.put(SPUtils.ROBOT_JPUSH_BUY_MSG, message);
        BusProvider.getInstance().post(new RobotBuyMsgEvent());
    }
}
