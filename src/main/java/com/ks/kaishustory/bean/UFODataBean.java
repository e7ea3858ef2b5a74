package com.ks.kaishustory.bean;

/**
 * 首页 UFO 入口: shown while totopcount is positive; logo is its image, h5url the page it opens.
 */
public class UFODataBean extends PublicUseBean<UFODataBean> {

    /**
     * Zero or negative hides the entry.
     */
    public int totopcount;
    public String logo;
    public String h5url;
}
