/*
 * Wraps an outgoing payload under the to_server key, with an optional uuid written beside it.
 */
package com.baidu.duer.smartmate.protocol.dlp.bean;

import com.google.gson.annotations.SerializedName;

public class ToServer {
    @SerializedName("to_server")
    private ToServerPayload toServerPayload;
    /**
     * Unannotated, so it maps to the key uuid.
     */
    private String uuid;

    /**
     * Leaves uuid null; use the two-argument constructor or setUuid to attach one.
     */
    public ToServer(ToServerPayload toServerPayload) {
        this.toServerPayload = toServerPayload;
    }

    public ToServer(ToServerPayload toServerPayload, String uuid) {
        this.toServerPayload = toServerPayload;
        this.uuid = uuid;
    }

    public ToServerPayload getToServerPayload() {
        return toServerPayload;
    }

    public String getUuid() {
        return uuid;
    }

    public void setToServerPayload(ToServerPayload toServerPayload) {
        this.toServerPayload = toServerPayload;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
