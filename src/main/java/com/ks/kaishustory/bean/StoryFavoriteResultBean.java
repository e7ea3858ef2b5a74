package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * 收藏: the id and type of one favourite. Two are equal when both id and type match, so a list
 * can be searched with a bean built from them.
 */
public class StoryFavoriteResultBean implements Serializable {

    public int id;
    public int type;

    public StoryFavoriteResultBean() {
    }

    public StoryFavoriteResultBean(int id, int type) {
        this.id = id;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StoryFavoriteResultBean)) return false;
        StoryFavoriteResultBean other = (StoryFavoriteResultBean) o;
        return id == other.id && type == other.type;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal beans hash alike; for example id 5
        // and type 2 give 31 * 5 + 2 = 157.
        return 31 * id + type;
    }
}
