/*
 * Robot sleep-mode state: a status, the channel and a story name.
 */
package com.ks.kaishustory.bean.robot;

import java.io.Serializable;

/**
 * 哄睡控制状态
 */
public class SleepyControlDto implements Serializable {

    public int status;// 1 哄睡中
    public int channelId;
    public String storyName;
}
