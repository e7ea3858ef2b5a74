/*
 * Holds only the story list; list is null when the answer has none.
 */
package com.ks.kaishustory.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 商品的故事列表
 */
public class StoryListBean implements Serializable {

    public List<StoryBean> list;
}
