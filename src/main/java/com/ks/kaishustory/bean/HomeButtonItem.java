package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * A navigation button of a home page. contenttype and contentid say where it jumps to, as for a
 * banner; link is the web page of an "h5" button.
 */
public class HomeButtonItem implements Serializable {

    public String title;
    public String iconurl;// 图标，可以是gif
    public String tagurl;// 角标
    /**
     * This is a String, as is contentid, so compare with equals, not ==.
     */
    public String contenttype;
    public String contentid;
    public String link;
}
