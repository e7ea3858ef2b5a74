package com.baidu.duer.smartmate.out;

import android.text.TextUtils;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * What a device authorisation needs: the product's client id and the device's id.
 */
@NotProguard
public class OauthParam {
    private final String clientId;
    private final String deviceId;

    public OauthParam(String clientId, String deviceId) {
        this.clientId = clientId;
        this.deviceId = deviceId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * True when either id is null or empty; an authorisation needs both.
     */
    public boolean isParamEmpty() {
        return TextUtils.isEmpty(clientId) || TextUtils.isEmpty(deviceId);
    }
}
