package com.ks.kaishustory.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The categories of the gift shop.
 */
public class LipinShopListData implements Serializable {

    /**
     * Each entry is a category, so its productid stays 0 (see LipinShopBean).
     */
    public List<LipinShopBean> lpCategorys;
}
