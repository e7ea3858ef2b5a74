package com.baidu.duer.smartmate.out;

import android.content.Context;

import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.base.NotProguard;

/**
 * Entry of the device SDK for the app.
 */
@NotProguard
public class DuerSDK {

    public static void initialize(Context context) {
        DuerApp.getInstance().init(context);
    }

    /**
     * Frees every device and forgets them.
     */
    public static void uninitialize(Context context) {
        // Every device is reset first, while DuerApp still lists them, and only then is the app
        // state released.
        for (DuerDevice device : DuerApp.getInstance().getDevices()) {
            clearDeviceResource(device);
        }
        DuerApp.getInstance().release();
    }

    public static boolean isLogin() {
        return DuerApp.getInstance().isLoggedIn();
    }

    /**
     * Drops the device's listeners, observers and channels.
     */
    public static void clearDeviceResource(DuerDevice device) {
        // A null device is ignored.
        if (device != null) {
            device.reset();
        }
    }

    /**
     * The one DuerDevice of that id, made and kept the first time it is asked for.
     */
    public static DuerDevice obtainDevice(String deviceId, String clientId) {
        // Holding the class lock makes the look-up and the add one step, so two callers asking for
        // one id get the same object.
        synchronized (DuerSDK.class) {
            DuerDevice device = DuerApp.getInstance().getDeviceByDeviceId(deviceId);
            if (device == null) {
                device = new DuerDevice(deviceId, clientId);
                DuerApp.getInstance().addDevice(device);
            }
            return device;
        }
    }
}
