package com.ks.kaishustory.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 商品详情: the answer carries code and result; result holds info, childproductinfo and adlist.
 */
public class NewProductDetailBean implements Serializable {

    public String code;
    /**
     * The same class nests one level, so read info, childproductinfo and adlist from result.
     */
    public NewProductDetailBean result;

    public CommonProductsBean info;
    public WrapProduct childproductinfo;
    public List<AdBanner> adlist;
}
