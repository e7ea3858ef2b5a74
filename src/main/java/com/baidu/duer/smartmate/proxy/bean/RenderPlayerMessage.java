package com.baidu.duer.smartmate.proxy.bean;

import java.util.List;

/**
 * What the device's player shows: the item, its length and the player's controls.
 */
public class RenderPlayerMessage {
    /**
     * This is the token to pass back with ButtonClicked and RadioButtonClicked for the item shown.
     */
    private String token;
    private String audioItemId;
    private Content content;
    /**
     * Null when the message lists no controls.
     */
    private List<Control> controls;

    public String getToken() {
        return token;
    }

    public String getAudioItemId() {
        return audioItemId;
    }

    public Content getContent() {
        return content;
    }

    public List<Control> getControls() {
        return controls;
    }

    public static class Content {
        /**
         * 0 when the message gives no length.
         */
        private long mediaLengthInMilliseconds;

        public long getMediaLengthInMilliseconds() {
            return mediaLengthInMilliseconds;
        }
    }

    /**
     * A control of the player, e.g. REPEAT with its selected value.
     */
    public static class Control {
        /**
         * For example REPEAT; selectedValue is then that control's current choice.
         */
        private String name;
        private String selectedValue;

        public String getName() {
            return name;
        }

        public String getSelectedValue() {
            return selectedValue;
        }
    }
}
