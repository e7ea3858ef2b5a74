package cn.com.broadlink.sdk.data.controller;

/**
 * A Wi-Fi access point that a device in AP mode sees: its SSID and security type.
 */
public class BLAPInfo {

    private final String ssid;

    private final int type;

    public BLAPInfo(String ssid, int type) {
        this.ssid = ssid;
        this.type = type;
    }

    /**
     * a() is the SSID and b() the security type, as the device reports it.
     */
    public String a() { return ssid; }

    public int b() { return type; }
}
