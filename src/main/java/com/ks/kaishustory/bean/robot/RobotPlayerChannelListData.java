/*
 * Describes stories of a robot channel playlist through the nested PlayerStoryData; the outer
 * class carries no fields itself, and each story records its id, name, channel id and index in
 * that channel.
 */
package com.ks.kaishustory.bean.robot;

import java.io.Serializable;

/**
 * 频道播放列表
 */
public class RobotPlayerChannelListData implements Serializable {

    /**
     * A story of the channel list: its channel and position there.
     */
    public static class PlayerStoryData implements Serializable {
        private int storyId;
        private String storyName;
        private int channelId;
        /**
         * Together with channelId this locates the story, e.g. channel 7 at index 2.
         */
        private int index;

        public int getStoryId() {
            return storyId;
        }

        public void setStoryId(int storyId) {
            this.storyId = storyId;
        }

        public String getStoryName() {
            return storyName;
        }

        public void setStoryName(String storyName) {
            this.storyName = storyName;
        }

        public int getChannelId() {
            return channelId;
        }

        public void setChannelId(int channelId) {
            this.channelId = channelId;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }
}
