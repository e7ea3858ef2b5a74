package com.ks.kaishustory.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One entry of a layout group on the parent-child (亲子) home page.
 */
public class CusQinziRowLayoutItem implements Serializable {

    public int tagid;
    public int layout;// 布局样式
    public int showIndex;
    public String title;
    public String year;
    public String intro;
    public List<StoryBean> sections;
    public List<StoryBean> bookItems;
    public List<StoryBean> periodizedbooks;
    public StoryBean playvoice;
    public StoryBean playvoicebook;
    public String playvoicethumbnailurl;
    public String playvoicebookthumbnailurl;
    public String isfrompage;// 来自哪个页面
}
