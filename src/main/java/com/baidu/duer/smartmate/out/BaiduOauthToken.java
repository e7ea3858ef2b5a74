/*
 * Gson target for the authorisation server's token answer; its fields are filled from the
 * snake_case JSON keys named in SerializedName.
 */
package com.baidu.duer.smartmate.out;

import com.baidu.duer.smartmate.base.NotProguard;
import com.google.gson.annotations.SerializedName;

/**
 * Token answer of the authorisation server; expiresIn in seconds.
 */
@NotProguard
public class BaiduOauthToken {
    @SerializedName("access_token")
    private String accessToken;
    /**
     * A missing expires_in leaves 0, so saveToken would set the expiry to the moment of saving.
     */
    @SerializedName("expires_in")
    private long expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }
}
