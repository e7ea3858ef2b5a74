/*
 * Gson response body for the smart-home device list, holding appliances, appliance groups and an
 * enabled flag; the lists are stored and returned as given, with no copying and no empty defaults.
 */
package com.baidu.duer.smartmate.extension.bean.smarthome;

import com.baidu.duer.smartmate.base.NotProguard;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 智能家居设备列表返回体
 */
@NotProguard
public class DeviceListResponse {
    /** 设备列表 */
    private List<Appliance> appliances;
    /**
     * The JSON key is all lowercase isenable; without this mapping Gson would look for isEnabled
     * and leave the flag false.
     */
    @SerializedName("isenable")
    private boolean isEnabled;
    /** 设备组列表 */
    private List<Group> groups;

    public List<Appliance> getAppliances() {
        return appliances;
    }

    public List<Group> getGroups() {
        return groups;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setAppliances(List<Appliance> appliances) {
        this.appliances = appliances;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }
}
