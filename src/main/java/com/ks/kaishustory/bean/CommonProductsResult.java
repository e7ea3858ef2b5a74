package com.ks.kaishustory.bean;

/**
 * The product a story belongs to.
 */
public class CommonProductsResult extends PublicUseBean<CommonProductsBean> {
}
