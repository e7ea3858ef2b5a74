/*
 * Carries one credential string under the JSON key BDUSS.
 */
package com.baidu.duer.smartmate.protocol.dlp.bean.autentication;

import com.google.gson.annotations.SerializedName;

public class PassportPairPayload {
    /**
     * The annotation, not the field's capitalised name, fixes the key.
     */
    @SerializedName("BDUSS")
    private String Bduss;

    public String getBduss() {
        return Bduss;
    }

    public void setBduss(String bduss) {
        Bduss = bduss;
    }
}
