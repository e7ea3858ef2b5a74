package com.baidu.duer.smartmate.proxy.parser;

import com.baidu.duer.smartmate.protocol.dlp.bean.ToClient;
import com.baidu.duer.smartmate.protocol.dlp.bean.ToClientPayload;
import com.google.gson.Gson;

/**
 * Reads a message of the device ({"to_client": {header, payload}}).
 */
public class ToClientDataParser {
    /**
     * One Gson is shared by every parser; Gson instances are thread-safe, so this is fine across
     * threads.
     */
    private static final Gson GSON = new Gson();
    private final ToClientPayload message;

    /**
     * @throws com.google.gson.JsonParseException for text that is not such a message
     */
    public ToClientDataParser(String json) {
        ToClient toClient = GSON.fromJson(json, ToClient.class);
        // Gson returns null for empty or blank text; that case and a missing to_client both leave
        // message null.
        message = toClient == null ? null : toClient.getToClientPayload();
    }

    /**
     * @return null when the text holds no message
     */
    public ToClientPayload getMessage() {
        return message;
    }
}
