package com.ks.kaishustory.bean.trainingcamp;

import java.io.Serializable;

/**
 * A row of the listening history.
 */
public class LatestPlayItem implements Serializable {

    /**
     * storyid and voicetype together identify a row, as in the listening table's primary key.
     */
    public int storyid;
    public int voicetype;
    /** 听过的故事 (StoryBean) 的 json */
    public String storyJson;
    /** 最后一次收听的时间 (ms) */
    public long listentime;
}
