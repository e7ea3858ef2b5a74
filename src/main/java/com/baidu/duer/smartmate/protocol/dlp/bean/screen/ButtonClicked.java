package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

/**
 * A player button pressed on the phone, for the item named by token.
 */
public class ButtonClicked extends Payload {
    /**
     * These are the values for name, sent as text.
     */
    public static final String PLAY_PAUSE = "PLAY_PAUSE";
    public static final String PREVIOUS = "PREVIOUS";
    public static final String NEXT = "NEXT";
    public static final String SHOW_PLAYLIST = "SHOW_PLAYLIST";

    /**
     * Gson serialises these fields under their own names, so renaming one changes the message
     * sent.
     */
    private String name;
    private String token;

    public ButtonClicked(String name, String token) {
        this.name = name;
        this.token = token;
    }
}
