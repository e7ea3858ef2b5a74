package com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

/**
 * The device player's state; token names the item it holds.
 */
public class AudioplayerStatusPayload extends Payload {
    private String token;
    /**
     * When Gson parses this, a missing or unknown activity name leaves the field null.
     */
    private PlayerActivityEnum playerActivity;

    public String getToken() {
        return token;
    }

    public PlayerActivityEnum getPlayerActivity() {
        return playerActivity;
    }
}
