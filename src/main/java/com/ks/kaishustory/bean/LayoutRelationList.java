package com.ks.kaishustory.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the albums of a home layout.
 */
public class LayoutRelationList implements Serializable {

    /**
     * Null until filled; check it before iterating the page.
     */
    public List<AblumBean> layout_relation_list;
}
