package cn.com.broadlink.sdk.interfaces.controller;

import cn.com.broadlink.sdk.data.controller.BLDNADevice;

/**
 * Told of each device the controller finds, and again when its state changes.
 */
public abstract class BLDeviceScanListener {

    /**
     * @param device   the device
     * @param isNew    true the first time this device is reported
     */
    public abstract void a(BLDNADevice device, boolean isNew);
}
