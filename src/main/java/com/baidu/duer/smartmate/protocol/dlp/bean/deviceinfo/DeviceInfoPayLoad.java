/*
 * Holds a device's identity, version and network details as sent in a payload, with each field
 * mapped by Gson from its own name or from a snake_case key. The online state arrives as an int
 * and is exposed in two ways: raw through getOnlineStatus and as a boolean through isOnlineStatus.
 */
package com.baidu.duer.smartmate.protocol.dlp.bean.deviceinfo;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;
import com.google.gson.annotations.SerializedName;

public class DeviceInfoPayLoad extends Payload {
    private String appid;
    /**
     * The bluetooth_mac value is carried separately from the network mac field.
     */
    @SerializedName("bluetooth_mac")
    private String bluetoothMac;
    @SerializedName("client_id")
    private String clientId;
    @SerializedName("device_id")
    private String deviceId;
    @SerializedName("device_version")
    private String deviceVersion;
    private String ip;
    private String mac;
    /**
     * An int read from online_status; it stays 0 when the key is absent.
     */
    @SerializedName("online_status")
    private int onlineStatus;
    @SerializedName("protocol_version")
    private String protocolVersion;
    private String sn;
    @SerializedName("software_version")
    private String softwareVersion;
    private String ssid;


    public String getAppid() {
        return appid;
    }

    public String getBluetoothMac() {
        return bluetoothMac;
    }

    public String getClientId() {
        return clientId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public String getIp() {
        return ip;
    }

    public String getMac() {
        return mac;
    }

    /**
     * Returns the stored code unchanged, for callers that need to tell apart values that the
     * boolean reading merges.
     */
    public int getOnlineStatus() {
        return onlineStatus;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public String getSn() {
        return sn;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public String getSsid() {
        return ssid;
    }

    /**
     * True only when the stored code is 0. An online_status of 0 gives true, while 1 or any other
     * non-zero value gives false. A payload without the key also leaves 0, so it reads as true.
     */
    public boolean isOnlineStatus() {
        return  onlineStatus == 0 ? true: false;

    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setBluetoothMac(String bluetoothMac) {
        this.bluetoothMac = bluetoothMac;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * Changing this code also changes what isOnlineStatus reports.
     */
    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

}
