package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * A story or an album in a mixed list, known by its name.
 */
public class StoryAlbumModel implements Serializable {

    private String entityName;

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }
}
