/*
 * Opens the robot home page for one of two cases: an already bound device id, or, when none is
 * given, the first device a LAN search reports. The chosen DuerDevice is stored in RobotGlobaData
 * before the page starts. A single static discovery manager is shared by all calls, so each new
 * entry, result or error stops any search still running. It also opens the player page from the
 * application context.
 */
package com.ks.kaishustory.pages.robot;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.duer.smartmate.duerlink.discovery.DuerlinkDiscoveryManager;
import com.baidu.duer.smartmate.duerlink.discovery.IDuerlinkLanDiscoveryListener;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.out.DuerSDK;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.bean.robot.RobotGlobaData;
import com.ks.kaishustory.utils.ToastUtil;

/**
 * 机器人入口: 从"我的"页进机器人首页 (已绑定的那台由首页在局域网里找; 没绑定时先找一台, 首页连上后
 * 绑定它), 以及打开机器人正在播放的内容。
 */
public class RobotAppControl {

    /**
     * Holds the running LAN search, or null when none is running.
     */
    private static DuerlinkDiscoveryManager sDiscovery;

    public static void enterRobot(final Context context, String boundDeviceId) {
        // Stops a search left over from an earlier call, so the listeners of two searches cannot
        // both open the home page.
        stopSearch();
        if (!TextUtils.isEmpty(boundDeviceId)) {
            // 首页找到这个 id 的设备时连的就是这一台 (同一 id 只有一个 DuerDevice)
            RobotGlobaData.getInstance().setCurreDuerDevice(DuerSDK.obtainDevice(boundDeviceId, null));
            RobotHomeActivity.startActivity(context, boundDeviceId);
            return;
        }
        ToastUtil.showMessage("正在查找机器人");
        sDiscovery = new DuerlinkDiscoveryManager(context);
        sDiscovery.startLanDiscovery(new IDuerlinkLanDiscoveryListener() {
            @Override
            public void onDeviceFound(DuerDevice device) {
                // Stopping at once means the first reported device is the one stored and shown.
                stopSearch();
                RobotGlobaData.getInstance().setCurreDuerDevice(device);
                // On this path no bound id exists, so an empty id is passed.
                RobotHomeActivity.startActivity(context, "");
            }

            @Override
            public void onSearchError(int errno) {
                stopSearch();
                ToastUtil.showMessage("没有找到机器人");
            }
        });
    }

    private static void stopSearch() {
        if (sDiscovery != null) {
            sDiscovery.stopLanDiscovery();
            sDiscovery = null;
        }
    }

    /**
     * 打开播放页, 看机器人正在播放的内容
     */
    public static void jumpToNowAudio() {
        Context context = KaishuApplication.getContext();
        Intent intent = new Intent(context, RobotPlayerActivity.class);
        // NEW_TASK is required because the application context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
