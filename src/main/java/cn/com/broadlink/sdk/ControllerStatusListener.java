/*
 * Keeps the controller's device map in step with status reports from the device monitor, either
 * one device at a time or in batches. Each report refreshes the stored device's last refresh time.
 * The controller's status listener hears only of real state changes. Devices missing from the map,
 * or now in state 1, are left alone, so these reports never replace that state.
 */
package cn.com.broadlink.sdk;

import cn.com.broadlink.sdk.data.controller.BLDNADevice;

import java.util.ArrayList;

final class ControllerStatusListener implements BLDeviceMonitor.DeviceStatusListener {

    private final BLDeviceController controller;

    ControllerStatusListener(BLDeviceController controller) {
        this.controller = controller;
    }

    @Override
    public void onDeviceStatus(String deviceId, int status) {
        // Only statuses 2 and 3 are handled; any other single-device value is ignored.
        if (status == 2) {
            // 忽略不存在或状态为 1 的设备
            BLDNADevice device = controller.devices.get(deviceId);
            if (device == null || device.getState() == 1) {
                return;
            }

            // 状态改变时修改设备状态，发送状态变更消息
            device.setLastStateRefreshTime(System.currentTimeMillis());
            if (device.getState() != 2) {
                device.setState(2);
                if (controller.statusListener != null) {
                    controller.statusListener.onStatusChanged(deviceId, status);
                }
            }
        } else if (status == 3) {
            // 忽略不存在或状态为 1 的设备
            BLDNADevice device = controller.devices.get(deviceId);
            if (device == null || device.getState() == 1) {
                return;
            }

            // 状态改变时修改设备状态，发送状态变更消息
            device.setLastStateRefreshTime(System.currentTimeMillis());
            if (device.getState() != 3) {
                device.setState(3);
                if (controller.statusListener != null) {
                    controller.statusListener.onStatusChanged(deviceId, status);
                }
            }
        }
    }

    @Override
    public void onDevicesStatus(ArrayList<BLDNADevice> result) {
        // Unlike the single-device path, any incoming state is copied, so a batch entry with state
        // 1 can set that state on a device that had another.
        for (BLDNADevice device : result) {
            String           did    = device.getDid();
            BLDNADevice sdkDevice   = controller.devices.get(did);
            if (sdkDevice != null && sdkDevice.getState() != 1) {
                sdkDevice.setLastStateRefreshTime(System.currentTimeMillis());
                if (sdkDevice.getState() != device.getState()) {
                    sdkDevice.setState(device.getState());
                    if (controller.statusListener != null) {
                        controller.statusListener.onStatusChanged(did, sdkDevice.getState());
                    }
                }
            }
        }

    }
}
