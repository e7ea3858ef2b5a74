package com.ks.kaishustory.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 子商品: the products a bundle holds and their story count.
 */
public class WrapProduct implements Serializable {

    public List<CommonProductsBean> list;
    /**
     * Counts stories across all sub-products, so it can differ from list.size().
     */
    public int totalstorycount;
}
