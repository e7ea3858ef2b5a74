package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * A story or an album in a mixed list, known by its name.
 */
public class StoryAlbumModel implements Serializable {

    /**
     * Set separately from storyBean and ablumBean; nothing here keeps the three in step.
     */
    private String entityName;

    // 条目是故事时的故事，是专辑时的专辑
    public StoryBean storyBean;
    public AblumBean ablumBean;

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }
}
