package com.ks.kaishustory.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 微课首页的一个布局条目: a course album (contenttype "ablum", contentid the album id), a camp
 * ("camp", the camp's product id) or a course ("course", the course's story id); product is what
 * an album or a camp is sold as.
 */
public class CusQinziRowLayoutItem implements Serializable {

    /**
     * Matched as text, spelled exactly "ablum", "camp" or "course"; contentid is read according to
     * it.
     */
    public String contenttype;
    public String contentid;
    /**
     * Read only for album and camp rows, as told by contenttype.
     */
    public CommonProductsBean product;

    public String isfrompage;// 来源页面标记
    public String year;
    public String tagid;
    public int layout;// 每行显示方式
    public int showIndex;
    public String title;
    public String intro;
    public List<StoryBean> sections;
    public List<StoryBean> bookItems;
    public List<StoryBean> periodizedbooks;
    public StoryBean playvoice;
    public StoryBean playvoicebook;
    public String playvoicebookthumbnailurl;
    public String playvoicethumbnailurl;
}
