package com.ks.kaishustory.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商品的一个分组 (module) and its stories.
 */
public class ModuleProductListBean implements Serializable {

    public String modulename;// 分组名
    /**
     * The stories of this group in the order sent; may be null.
     */
    public ArrayList<StoryBean> list;
}
