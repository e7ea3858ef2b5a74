package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

/**
 * A choice made on a player control, e.g. REPEAT set to REPEAT_ONE.
 */
public class RadioButtonClicked extends Payload {
    public static final String REPEAT = "REPEAT";

    /**
     * These are the values meant for selectedValue when name is REPEAT.
     */
    public enum PlayMode {
        REPEAT_ALL, REPEAT_ONE
    }

    /**
     * The field names are the JSON keys sent to the device.
     */
    private String name;
    private String token;
    private String selectedValue;

    public RadioButtonClicked(String name, String token, String selectedValue) {
        this.name = name;
        this.token = token;
        this.selectedValue = selectedValue;
    }
}
