package com.baidu.duer.smartmate.protocol.dlp.bean;

import com.google.gson.JsonElement;

/**
 * A message from the device: header and payload.
 */
public class ToClientPayload {
    private Header header;
    /**
     * Kept as raw JSON, because the reader picks the payload type by the header's namespace and
     * name.
     */
    private JsonElement payload;

    public Header getHeader() {
        return header;
    }

    public JsonElement getPayload() {
        return payload;
    }

    /**
     * @return null when there is no header
     */
    public String getMessageId() {
        return header == null ? null : header.getMessageId();
    }
}
