/*
 * Settings page for the robot stored in RobotGlobaData. It shows that robot's device id and
 * unbinds it from the account on request. Unbinding sends bindRobot with the device id and 0. Only
 * after a successful reply does it disconnect the device, clear the shared current device, reset
 * the connected and playing flags, and close the page.
 */
package com.ks.kaishustory.pages.robot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.duer.smartmate.out.DuerDevice;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.robot.RobotDeviceUtil;
import com.ks.kaishustory.bean.robot.RobotGlobaData;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.KsRequestCallback;
import com.ks.kaishustory.utils.ToastUtil;

/**
 * 机器人设置: 当前机器人, 解除它和账号的绑定 (解绑后断开它)
 */
public class RobotSettingsActivity extends BaseRobotCommonAudioActivity {

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, RobotSettingsActivity.class));
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_robot_settings;
    }

    @Override
    protected void initContentView(Bundle data) {
        // Read once during setup. A device that changes later is not shown until the page is built
        // again.
        DuerDevice device = RobotGlobaData.getInstance().getCurreDuerDevice();
        ((TextView) findViewById(R.id.robot_device_id_tv)).setText(device == null ? "没有机器人" : "机器人：" + device.getDeviceId());
        // The activity itself is the listener, and onClick below tells the buttons apart by view
        // id.
        findViewById(R.id.robot_unbind_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base handler sees every click before the unbind check runs.
        super.onClick(v);
        if (v.getId() == R.id.robot_unbind_btn) {
            unbind();
        }
    }

    private void unbind() {
        // Kept final so the callback disconnects the device that was sent in the request, even if
        // the shared current device changes while the request is pending.
        final DuerDevice device = RobotGlobaData.getInstance().getCurreDuerDevice();
        // With no current device, nothing is sent and the page stays open.
        if (device == null) {
            return;
        }
        HttpRequestHelper.bindRobot(device.getDeviceId(), 0, new KsRequestCallback<String>(this) {
            @Override
            protected void _onNext(String response) {
                // Local state is reset only here. A failed request leaves the device connected and
                // still stored.
                device.disconnect();
                RobotGlobaData.getInstance().setCurreDuerDevice(null);
                RobotDeviceUtil.setRobotConnected(false);
                RobotDeviceUtil.setPlayingNow(false);
                ToastUtil.showMessage("已解除绑定");
                finish();
            }
        });
    }

    @Override
    protected String getMidTitleName() {
        return "设置";
    }

    @Override
    protected String getUmPageRealName() {
        return "机器人设置";
    }

    @Override
    protected boolean isFragmentPage() {
        return false;
    }
}
