/*
 * Wraps one incoming payload so Gson can map it from the message.
 */
package com.baidu.duer.smartmate.protocol.dlp.bean;

import com.google.gson.annotations.SerializedName;

public class ToClient {
    /**
     * With alternate, Gson fills this field from either to_client or directive; when written out,
     * it always uses to_client.
     */
    @SerializedName(value = "to_client", alternate = "directive")
    private ToClientPayload toClientPayload;

    public ToClientPayload getToClientPayload() {
        return toClientPayload;
    }

    public void setToClientPayload(ToClientPayload toClientPayload) {
        this.toClientPayload = toClientPayload;
    }
}
