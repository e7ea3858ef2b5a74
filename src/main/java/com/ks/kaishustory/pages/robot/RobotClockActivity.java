/*
 * Alarm list page for the robot. RobotTextListActivity draws the rows, and this class supplies the
 * getRobotClocks request and the text of each row.
 */
package com.ks.kaishustory.pages.robot;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.KsResponseCallback;

import java.util.List;

/**
 * 机器人的闹钟: 时间和名称
 */
public class RobotClockActivity extends RobotTextListActivity {

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, RobotClockActivity.class));
    }

    @Override
    protected void requestList(KsResponseCallback<List<JSONObject>> callback) {
        HttpRequestHelper.getRobotClocks(callback);
    }

    @Override
    protected String rowText(JSONObject item) {
        // Time and name are separated by two spaces. For example, time "07:30" and name "Wake"
        // give "07:30  Wake".
        return item.getString("time") + "  " + item.getString("name");
    }

    @Override
    protected String getMidTitleName() {
        return "闹钟";
    }

    @Override
    protected String getUmPageRealName() {
        return "机器人闹钟";
    }
}
