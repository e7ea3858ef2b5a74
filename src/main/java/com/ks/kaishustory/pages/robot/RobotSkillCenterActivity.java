/*
 * Skill list page. RobotTextListActivity builds the rows, and this class requests them with
 * getRobotSkills and supplies each row's text.
 */
package com.ks.kaishustory.pages.robot;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.KsResponseCallback;

import java.util.List;

/**
 * 机器人会的技能: 名称和说法
 */
public class RobotSkillCenterActivity extends RobotTextListActivity {

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, RobotSkillCenterActivity.class));
    }

    @Override
    protected void requestList(KsResponseCallback<List<JSONObject>> callback) {
        HttpRequestHelper.getRobotSkills(callback);
    }

    @Override
    protected String rowText(JSONObject item) {
        // Name and desc are joined by a full-width colon. For example, "Weather" and "ask it" give
        // "Weather：ask it".
        return item.getString("name") + "：" + item.getString("desc");
    }

    @Override
    protected String getMidTitleName() {
        return "技能中心";
    }

    @Override
    protected String getUmPageRealName() {
        return "机器人技能";
    }
}
