package com.ks.kaishustory.bean;

import java.util.List;

/**
 * Ids of the products the user collected.
 */
public class CollectionsInfoBean extends PublicUseBean<CollectionsInfoBean> {

    /**
     * Ids as strings, while CommonProductsBean.productid is an int; convert before matching.
     */
    public List<String> productids;
}
