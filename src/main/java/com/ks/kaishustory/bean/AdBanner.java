package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * 广告
 */
public class AdBanner implements Serializable {
}
