/*
 * Serializable snapshot of one device's reported state, filled by Gson. It holds identity data
 * such as id, client id, MAC, serial number and versions, plus live readings such as the online
 * flag, volume, mute, charge, network and audio playback. Fields without a SerializedName
 * annotation map to JSON keys spelled like the field names, while the three annotated ones use
 * snake_case keys. Equality and hashing use deviceId alone, so the other fields can change without
 * changing a message's identity.
 */
package com.baidu.duer.smartmate.proxy.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceMessage implements Serializable {

    /**
     * Sole key for equals and hashCode; changing it while the object sits in a HashSet or HashMap
     * leaves it filed under the old hash.
     */
    private String deviceId;
    /**
     * No annotation, so Gson reads the key onlineStatus; a missing key leaves false.
     */
    private boolean onlineStatus;
    @SerializedName("client_id")
    private String clientId;
    @SerializedName("device_version")
    private String deviceVersion;
    private String mac;
    private String name;
    private String type;
    private boolean mute;
    /**
     * Primitive, so an absent volume key leaves 0, which cannot be told apart from a reported 0.
     */
    private int volume;
    private String sn;
    private String systemVersion;
    private boolean charging;
    @SerializedName("protocol_version")
    private String protocolVersion;
    private int chargeLevel;
    private String softwareVersion;
    private String ip;
    private String ssid;
    private String tone;
    /**
     * Defaults to 0 when the key is missing.
     */
    private long deviceStatusTime;
    private String audioToken;
    private boolean audioPlayState;
    private long audioOffsetMs;

    public long getAudioOffsetMs() {
        return audioOffsetMs;
    }

    public boolean getAudioPlayState() {
        return audioPlayState;
    }

    public String getAudioToken() {
        return audioToken;
    }

    public int getChargeLevel() {
        return chargeLevel;
    }

    public String getClientId() {
        return clientId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public long getDeviceStatusTime() {
        return deviceStatusTime;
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

    public String getName() {
        return name;
    }

    public boolean getOnlineStatus() {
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

    public String getSystemVersion() {
        return systemVersion;
    }

    public String getTone() {
        return tone;
    }

    public String getType() {
        return type;
    }

    public int getVolume() {
        return volume;
    }

    public boolean isCharging() {
        return charging;
    }

    public boolean isMute() {
        return mute;
    }

    public void setAudioOffsetMs(long audioOffsetMs) {
        this.audioOffsetMs = audioOffsetMs;
    }

    public void setAudioPlayState(boolean audioPlayState) {
        this.audioPlayState = audioPlayState;
    }

    public void setAudioToken(String audioToken) {
        this.audioToken = audioToken;
    }

    public void setChargeLevel(int chargeLevel) {
        this.chargeLevel = chargeLevel;
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceStatusTime(long deviceStatusTime) {
        this.deviceStatusTime = deviceStatusTime;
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

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnlineStatus(boolean onlineStatus) {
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

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public void setTone(String tone) {
        this.tone = tone;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    /**
     * A message without a deviceId hashes to 0.
     */
    @Override
    public int hashCode() {
        return deviceId != null ? deviceId.hashCode() : 0;
    }

    /**
     * Two messages are equal when their deviceIds match, or when both are null. Other fields are
     * ignored, so a message with volume 3 equals one with volume 7 for the same device.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeviceMessage that = (DeviceMessage) o;

        // The null branch keeps equals consistent with hashCode, which also maps a null deviceId
        // to 0.
        return deviceId != null ? deviceId.equals(that.deviceId) : that.deviceId == null;
    }
}
