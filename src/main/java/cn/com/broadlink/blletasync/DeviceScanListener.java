/*
 * Receives device-found events from the SDK scanner and stores each device in the manager's shared
 * devices map, where queries and configuration runs look for it.
 */
package cn.com.broadlink.blletasync;

import cn.com.broadlink.sdk.data.controller.BLDNADevice;
import cn.com.broadlink.sdk.interfaces.controller.BLDeviceScanListener;

import org.json.JSONException;

/**
 * <A> SDK底层们发现设备会回调此接口 </A>
 */
final class DeviceScanListener extends BLDeviceScanListener

{

    final DeviceManager2 manager;

    DeviceScanListener(DeviceManager2 manager) {
        super();
        this.manager = manager;

    }

    /**
     * 当发现一台设备
     *
     * @param dev       - 设备信息
     * @param firstlook - 首次发现标志
     */
    @Override
    public final void a(final BLDNADevice dev, boolean firstlook) {
        // Keyed by b(), the value deviceToJson writes as "did", so a repeat sighting replaces the
        // older object.
        manager.devices.put(dev.b(), dev);
        try {
            DeviceManager2.deviceToJson(dev);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
