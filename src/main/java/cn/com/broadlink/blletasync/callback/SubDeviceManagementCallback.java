package cn.com.broadlink.blletasync.callback;

/**
 * Receives the JSON answer of a sub-device request.
 */
public interface SubDeviceManagementCallback {

    /**
     * Implement this method. a only forwards to it.
     */
    void onResult(String result);

    // The short name the device manager calls
    default void a(String result) { onResult(result); }
}
