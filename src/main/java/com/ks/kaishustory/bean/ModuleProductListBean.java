package com.ks.kaishustory.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商品的一个分组 (module) and its stories.
 */
public class ModuleProductListBean implements Serializable {

    public ArrayList<StoryBean> list;
}
