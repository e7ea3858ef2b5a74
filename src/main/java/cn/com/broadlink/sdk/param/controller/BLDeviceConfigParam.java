package cn.com.broadlink.sdk.param.controller;

/**
 * What Wi-Fi configuration sends to the device: the network's SSID and password, and the
 * configuration protocol version.
 */
public class BLDeviceConfigParam {

    private String ssid;

    private String password;

    private int version;

    public String getSsid() { return ssid; }

    public String getPassword() { return password; }

    public int getVersion() { return version; }

    /**
     * a(String) sets the SSID, b the password and a(int) the version; unset fields stay null or 0.
     */
    public void a(String ssid) { this.ssid = ssid; }

    public void b(String password) { this.password = password; }

    public void a(int version) { this.version = version; }
}
