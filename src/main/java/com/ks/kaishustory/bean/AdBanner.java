package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * One banner or popup ad. contenttype and contentid tell where a click jumps to; a banner
 * without contenttype has no target.
 */
public class AdBanner implements Serializable {

    public int adid;
    public String title;
    public String imgurl;
    public String link;// 网页地址
    public String contenttype;
    /**
     * Only meaningful together with contenttype; an id alone leads nowhere.
     */
    public String contentid;
}
