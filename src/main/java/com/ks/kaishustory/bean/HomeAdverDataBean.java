package com.ks.kaishustory.bean;

/**
 * The popup ad of the home page.
 */
public class HomeAdverDataBean extends PublicUseBean<AdBanner> {
}
