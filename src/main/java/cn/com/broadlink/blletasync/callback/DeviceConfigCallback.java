package cn.com.broadlink.blletasync.callback;

/**
 * Receives the JSON answer of a device configuration or device query.
 */
public interface DeviceConfigCallback {

    /**
     * Implement this method. a only forwards to it.
     */
    void onResult(String result);

    // The short name the device manager calls
    default void a(String result) { onResult(result); }
}
