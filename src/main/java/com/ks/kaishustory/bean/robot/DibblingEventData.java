package com.ks.kaishustory.bean.robot;

import java.io.Serializable;

/**
 * 点播请求: an album story (isAlbum, albumid, storyid, age) or a channel item (id, index,
 * tabIndex) to play on the robot.
 */
public class DibblingEventData implements Serializable {

    /**
     * When true the album fields apply; otherwise the channel fields apply.
     */
    public boolean isAlbum;
    public int albumid;
    public int storyid;
    public int age;
    public int id;// 频道id
    public int index;// 频道内位置, -1 从头
    public String tabIndex;
    public boolean isNeedToPlayer;// 是否打开播放页
}
