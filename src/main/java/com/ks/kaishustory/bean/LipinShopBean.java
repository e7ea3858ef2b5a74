package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * A gift-card category or gift card of the gift shop.
 */
public class LipinShopBean implements Serializable {

    public String title;
    public int categoryid;// 分类: 1 故事 2 课程
    /**
     * A category leaves productid at its default of 0.
     */
    public int productid;// 礼品卡的商品, 分类没有
    public String subhead;
    public int contenttype;
    public String coverurl;
    public double realityprice;
    public int alreadybuy;// 1 已购买
}
