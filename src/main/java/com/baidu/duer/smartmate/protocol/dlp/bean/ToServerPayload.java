/*
 * Holds an outgoing message's header and JSON payload; ControllerManager builds one for each
 * command and wraps it in ToServer before Gson writes the text that is sent.
 */
package com.baidu.duer.smartmate.protocol.dlp.bean;

import com.google.gson.JsonElement;

/**
 * A message to the device: header and payload.
 */
public class ToServerPayload {
    private Header header;
    private JsonElement payload;

    public ToServerPayload(Header header, JsonElement payload) {
        this.header = header;
        this.payload = payload;
    }

    public Header getHeader() {
        return header;
    }

    public JsonElement getPayload() {
        return payload;
    }
}
