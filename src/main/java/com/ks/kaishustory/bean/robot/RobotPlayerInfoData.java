package com.ks.kaishustory.bean.robot;

import java.io.Serializable;

/**
 * 机器人正在播放: channelId above 0 means a channel plays, otherwise an album.
 */
public class RobotPlayerInfoData implements Serializable {

    public String coverUrl;
    public int articleId;
    public int storyId;
    public String storyName;
    public int tab;
    /**
     * Above 0, channelName applies; otherwise albumName applies.
     */
    public int channelId;
    public String channelName;
    public String albumName;
    public int favorite;// 0 未收藏
}
