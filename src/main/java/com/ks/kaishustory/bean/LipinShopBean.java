package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * A gift-card category or gift card of the gift shop.
 */
public class LipinShopBean implements Serializable {

    public String title;
}
