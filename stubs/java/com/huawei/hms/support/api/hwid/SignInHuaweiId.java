package com.huawei.hms.support.api.hwid;

/**
 * Stand-in for Huawei's signed-in account (com.huawei.hms.support.api.hwid). The HMSAgent
 * stand-in never signs anyone in, so no instance of it is ever handed out.
 */
public class SignInHuaweiId {

    private String openId;
    private String unionId;
    private String displayName;
    private String photoUrl;
    private String accessToken;

    public String getOpenId() {
        return openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
