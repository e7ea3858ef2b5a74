/*
 * Gson fills this from a screen message sorted as RENDER_AUDIO_LIST; ControllerManager hands it to
 * the play-list observers. list is null when the payload has none.
 */
package com.baidu.duer.smartmate.proxy.bean;

import java.util.List;

/**
 * The device's play list.
 */
public class RenderPlayListMessage {
    private List<ListItem> list;

    public List<ListItem> getList() {
        return list;
    }

    public static class ListItem {
        private String audioItemId;
        private String title;
        private String url;

        public String getAudioItemId() {
            return audioItemId;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
