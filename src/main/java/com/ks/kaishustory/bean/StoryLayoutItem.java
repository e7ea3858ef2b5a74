package com.ks.kaishustory.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 首页的一个布局: layout is its display style, contenttype what it shows ("ablum" with ablum
 * set), cainilike marks the "猜你喜欢" layout, more one whose list page holds more than it shows. A layout holds its entries in list; each entry is
 * itself a StoryLayoutItem whose contenttype names what it opens: "ablum" (ablum), "product" or
 * "camp" (product), "story" (story).
 */
public class StoryLayoutItem implements Serializable {

    public int layout;
    public String contenttype;
    public AblumBean ablum;
    public boolean cainilike;
    public boolean more;

    public int layoutid;
    public String title;
    /**
     * Entries reuse this class. Read ablum, product or story according to each entry's own
     * contenttype.
     */
    public List<StoryLayoutItem> list;
    public CommonProductsBean product;
    public StoryBean story;
}
