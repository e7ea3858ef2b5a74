package com.ks.kaishustory.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 专辑的故事列表: total is the album's story count, content the stories sent.
 */
public class SystemAblumResult implements Serializable {

    /**
     * Counts the whole album, so it can exceed content.size().
     */
    public int total;
    public List<StoryBean> content;
}
