/*
 * Pairs a type code with an album slot and a story slot, each behind a getter and setter. Nothing
 * here ties the slots to type, so a caller picks by getType and allows for null.
 */
package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * One random pick: type 1 is an album (ablumvalue), type 2 a story (storyvalue).
 */
public class OneTouchRandomData implements Serializable {

    private int type;
    private AblumBean ablumvalue;
    private StoryBean storyvalue;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public AblumBean getAblumvalue() {
        return ablumvalue;
    }

    public void setAblumvalue(AblumBean ablumvalue) {
        this.ablumvalue = ablumvalue;
    }

    public StoryBean getStoryvalue() {
        return storyvalue;
    }

    public void setStoryvalue(StoryBean storyvalue) {
        this.storyvalue = storyvalue;
    }
}
