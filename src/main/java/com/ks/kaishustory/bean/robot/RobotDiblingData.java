package com.ks.kaishustory.bean.robot;

import java.io.Serializable;

/**
 * 点播结果: the story to play from an album, or the link of a channel item.
 */
public class RobotDiblingData implements Serializable {

    /**
     * Null until set; check it before reading story_id or url.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {
        /**
         * story_id serves an album pick and url a channel item, so read the one that matches the
         * request.
         */
        private int story_id;
        private String url;

        public int getStory_id() {
            return story_id;
        }

        public void setStory_id(int story_id) {
            this.story_id = story_id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
