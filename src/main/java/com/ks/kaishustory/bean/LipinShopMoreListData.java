package com.ks.kaishustory.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the gift cards of a category.
 */
public class LipinShopMoreListData implements Serializable {

    /**
     * Only this page's cards; earlier pages are not included.
     */
    public List<LipinShopBean> lpRows;
}
