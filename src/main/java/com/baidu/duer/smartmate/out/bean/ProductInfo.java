/*
 * Carries a product's client id, id and name, which Gson reads from three snake_case JSON keys.
 */
package com.baidu.duer.smartmate.out.bean;

import com.baidu.duer.smartmate.base.NotProguard;
import com.google.gson.annotations.SerializedName;

@NotProguard
public class ProductInfo {
    /**
     * Gson fills this field only from the key cliend_id, spelled exactly as written here.
     */
    @SerializedName("cliend_id")
    private String clientId;
    @SerializedName("app_id")
    private String appId;
    @SerializedName("app_name")
    private String appName;

    public String getClientId() {
        return clientId;
    }

    /**
     * The product accessors read and write the fields mapped from app_id and app_name.
     */
    public String getProductId() {
        return appId;
    }

    public String getProductName() {
        return appName;
    }

    public void setClientId(String clientId){
        this.clientId = clientId;
    }

    public void setProductId(String appId) {
        this.appId = appId;
    }

    public void setProductName(String appName) {
        this.appName = appName;
    }
}
