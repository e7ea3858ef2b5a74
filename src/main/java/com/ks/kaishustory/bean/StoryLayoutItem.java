package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * 首页的一个布局: layout is its display style, contenttype what it shows ("ablum" with ablum
 * set), cainilike marks the "猜你喜欢" layout.
 */
public class StoryLayoutItem implements Serializable {

    public int layout;
    public String contenttype;
    public AblumBean ablum;
    public boolean cainilike;
}
