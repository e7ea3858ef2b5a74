package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * 标签: the id and name a tag list screen is opened with, from a story's tags or a link.
 */
public class TagBean implements Serializable {

    private String tagid;
    private String tagname;

    /**
     * Leaves tagid and tagname null until the setters fill them.
     */
    public TagBean() {
    }

    /**
     * Takes the id and name as text, as given by a story's tags or a link.
     */
    public TagBean(String tagid, String tagname) {
        this.tagid = tagid;
        this.tagname = tagname;
    }

    public String getTagid() {
        return tagid;
    }

    public void setTagid(String tagid) {
        this.tagid = tagid;
    }

    public String getTagname() {
        return tagname;
    }

    public void setTagname(String tagname) {
        this.tagname = tagname;
    }
}
