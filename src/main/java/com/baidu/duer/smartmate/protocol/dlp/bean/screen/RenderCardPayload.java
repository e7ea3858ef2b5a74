package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

/**
 * A card to show; type picks the kind (TextCard, StandardCard, ListCard, ImageListCard).
 */
public class RenderCardPayload extends Payload {
    /**
     * Compared as text; it is null when the message names no type.
     */
    private String type;

    public String getType() {
        return type;
    }
}
