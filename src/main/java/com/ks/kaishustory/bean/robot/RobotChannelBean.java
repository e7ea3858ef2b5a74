/*
 * Holds a robot channel's classification id in the nested ChannelData; the outer class has no
 * fields of its own.
 */
package com.ks.kaishustory.bean.robot;

import java.io.Serializable;

/**
 * 机器人频道
 */
public class RobotChannelBean implements Serializable {

    public static class ChannelData implements Serializable {
        private int classifyId;

        public int getClassifyId() {
            return classifyId;
        }

        public void setClassifyId(int classifyId) {
            this.classifyId = classifyId;
        }
    }
}
