package cn.com.broadlink.sdk.result;

import cn.com.broadlink.base.BLBaseResult;

import org.json.JSONObject;

/**
 * The native answer to a device control: its status, message and data object.
 */
public class BLControllerDNAControlResult extends BLBaseResult {

    /**
     * Null until set; it holds the data object of the native answer.
     */
    private JSONObject data;

    public JSONObject getData() { return data; }

    public void setData(JSONObject data) { this.data = data; }
}
