/*
 * Adds four reply fields to what Payload carries: an expiry, a QR code URL, a user code and a
 * status. Gson maps the first three from snake_case keys and status from its own name.
 */
package com.baidu.duer.smartmate.protocol.dlp.bean.autentication;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;
import com.google.gson.annotations.SerializedName;

public class DeviceCodePairReturnPayload extends Payload {
    @SerializedName("expires_in")
    private String expiresIn;
    @SerializedName("qrcode_url")
    private String qrcodeUrl;
    @SerializedName("user_code")
    private String userCode;
    /**
     * A long with no annotation, read from the key status; it stays 0 when the key is absent.
     */
    private long status;

    public String getExpiresIn() {
        return expiresIn;
    }

    public String getQrcodeUrl() {
        return qrcodeUrl;
    }

    public long getStatus() {
        return status;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setQrcodeUrl(String qrcodeUrl) {
        this.qrcodeUrl = qrcodeUrl;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }
}
