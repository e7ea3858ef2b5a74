package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * 亲子标签下的训练营条目
 */
public class StoryAblumCampMultiForQinzi implements Serializable {

    // 训练营商品
    public CommonProductsBean product;
}
